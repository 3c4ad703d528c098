/*
 * Resolves data bindings for this module's nine binding layouts. getDataBinder first turns a
 * layout resource id into a small local code through INTERNAL_LAYOUT_ID_LOOKUP. It then checks the
 * root view's tag against the expected tag strings and builds the matching binding class. A layout
 * not in the table gives null, while a known layout with a missing or unexpected tag throws.
 * getLayoutId goes the other way through LayoutTags, convertBrIdToString reads BrIdNames, and
 * collectDependencies adds the androidx base adapters mapper.
 */
package app.resources;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.library.baseAdapters.DataBinderMapperImpl;

import com.beltator.shared.databinding.ActivitySettingsAppearanceBindingImpl;
import com.beltator.shared.databinding.ActivitySettingsAudioBindingImpl;
import com.beltator.shared.databinding.ActivitySettingsBehaviorBindingImpl;
import com.beltator.shared.databinding.ActivitySettingsHistoryBindingImpl;
import com.beltator.shared.databinding.ActivitySettingsNotificationsBindingImpl;
import com.beltator.shared.databinding.ActivitySettingsRootBindingImpl;
import com.beltator.shared.databinding.ActivityStartShiftBindingImpl;
import com.beltator.shared.databinding.ActivityStartShiftBindingLandImpl;
import com.beltator.shared.databinding.SettingsItemBindingImpl;
import com.beltator.shared.databinding.SettingsItemHighlightedBindingImpl;

import java.util.ArrayList;
import java.util.List;

import net.beltator.R;

public class AppDataBinderMapper extends DataBinderMapper {
  /**
   * Local codes start at 1 because SparseIntArray.get returns 0 for an absent key, so 0 can mean
   * "not one of these layouts".
   */
  final static int LAYOUT_ACTIVITYSETTINGSAPPEARANCE = 1;

  final static int LAYOUT_ACTIVITYSETTINGSAUDIO = 2;

  final static int LAYOUT_ACTIVITYSETTINGSBEHAVIOR = 3;

  final static int LAYOUT_ACTIVITYSETTINGSHISTORY = 4;

  final static int LAYOUT_ACTIVITYSETTINGSNOTIFICATIONS = 5;

  final static int LAYOUT_ACTIVITYSETTINGSROOT = 6;

  final static int LAYOUT_ACTIVITYSTARTSHIFT = 7;

  final static int LAYOUT_SETTINGSITEM = 8;

  final static int LAYOUT_SETTINGSITEMHIGHLIGHTED = 9;

  /**
   * Sized for the nine layouts and filled once by the static block when the class initializes,
   * before any lookup can run.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(9);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_settings_appearance, LAYOUT_ACTIVITYSETTINGSAPPEARANCE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_settings_audio, LAYOUT_ACTIVITYSETTINGSAUDIO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_settings_behavior, LAYOUT_ACTIVITYSETTINGSBEHAVIOR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_settings_history, LAYOUT_ACTIVITYSETTINGSHISTORY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_settings_notifications, LAYOUT_ACTIVITYSETTINGSNOTIFICATIONS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_settings_root, LAYOUT_ACTIVITYSETTINGSROOT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_start_shift, LAYOUT_ACTIVITYSTARTSHIFT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.settings_item, LAYOUT_SETTINGSITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.settings_item_highlighted, LAYOUT_SETTINGSITEMHIGHLIGHTED);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // A resource id not in the table gives 0, which skips the switch and falls through to return
    // null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if (localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A known layout whose root view has no tag throws instead of returning null. The tag is
      // what picks the binding class.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYSETTINGSAPPEARANCE: {
          if ("layout/activity_settings_appearance_0".equals(tag)) {
            return new ActivitySettingsAppearanceBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_settings_appearance is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSETTINGSAUDIO: {
          if ("layout/activity_settings_audio_0".equals(tag)) {
            return new ActivitySettingsAudioBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_settings_audio is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSETTINGSBEHAVIOR: {
          if ("layout/activity_settings_behavior_0".equals(tag)) {
            return new ActivitySettingsBehaviorBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_settings_behavior is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSETTINGSHISTORY: {
          if ("layout/activity_settings_history_0".equals(tag)) {
            return new ActivitySettingsHistoryBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_settings_history is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSETTINGSNOTIFICATIONS: {
          if ("layout/activity_settings_notifications_0".equals(tag)) {
            return new ActivitySettingsNotificationsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_settings_notifications is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSETTINGSROOT: {
          if ("layout/activity_settings_root_0".equals(tag)) {
            return new ActivitySettingsRootBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_settings_root is invalid. Received: " + tag);
        }
        // activity_start_shift has a landscape and a default variant that share one resource id.
        // Only the tag tells them apart: "layout-land/activity_start_shift_0" builds the land
        // binding and "layout/activity_start_shift_0" builds the default one.
        case  LAYOUT_ACTIVITYSTARTSHIFT: {
          if ("layout-land/activity_start_shift_0".equals(tag)) {
            return new ActivityStartShiftBindingLandImpl(component, view);
          }
          if ("layout/activity_start_shift_0".equals(tag)) {
            return new ActivityStartShiftBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_start_shift is invalid. Received: " + tag);
        }
        case  LAYOUT_SETTINGSITEM: {
          if ("layout/settings_item_0".equals(tag)) {
            return new SettingsItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for settings_item is invalid. Received: " + tag);
        }
        case  LAYOUT_SETTINGSITEMHIGHLIGHTED: {
          if ("layout/settings_item_highlighted_0".equals(tag)) {
            return new SettingsItemHighlightedBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for settings_item_highlighted is invalid. Received: " + tag);
        }
      }
    }
    // Reached for unknown layouts. Every code the table can hold, 1 through 9, has a case, so
    // known layouts either return a binding or throw.
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag gives 0, the same result as a tag not found in LayoutTags.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = LayoutTags.layoutsByTag.get(tag);
    // Unboxes the stored resource id. Both activity_start_shift tags give the same id.
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Returns null for any id BrIdNames lacks, for example 4.
    String tmpVal = BrIdNames.idNames.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The base adapters mapper is the only dependency, so its bindings are resolved alongside
    // these nine.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views,
      int layoutId) {
    // A null or empty array gives null before any lookup.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // For a known layout this still requires the first view to have a tag and throws otherwise.
    // Every path that does not throw ends in null, so no binding is built from a views array.
    if (localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }
}
