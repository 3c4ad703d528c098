package app.resources;

import java.util.HashMap;

import net.beltator.R;

/**
 * Maps each root-view tag string to its layout resource id, for AppDataBinderMapper.getLayoutId.
 * Ten tags cover nine layouts because activity_start_shift has both a landscape tag and a default
 * tag that resolve to the same id. Filled once by the static block and only read afterwards.
 */
class LayoutTags {
    /**
     * A requested capacity of 10 rounds up to a table of 16, which holds 12 entries before
     * resizing at the default 0.75 load factor, so the ten puts never trigger a resize.
     */
    final static HashMap<String, Integer> layoutsByTag = new HashMap<String, Integer> (10);
    static {
        layoutsByTag.put("layout/activity_settings_appearance_0", R.layout.activity_settings_appearance);
        layoutsByTag.put("layout/activity_settings_audio_0", R.layout.activity_settings_audio);
        layoutsByTag.put("layout/activity_settings_behavior_0", R.layout.activity_settings_behavior);
        layoutsByTag.put("layout/activity_settings_history_0", R.layout.activity_settings_history);
        layoutsByTag.put("layout/activity_settings_notifications_0", R.layout.activity_settings_notifications);
        layoutsByTag.put("layout/activity_settings_root_0", R.layout.activity_settings_root);
        layoutsByTag.put("layout-land/activity_start_shift_0", R.layout.activity_start_shift);
        layoutsByTag.put("layout/activity_start_shift_0", R.layout.activity_start_shift);
        layoutsByTag.put("layout/settings_item_0", R.layout.settings_item);
        layoutsByTag.put("layout/settings_item_highlighted_0", R.layout.settings_item_highlighted);
    }
}
