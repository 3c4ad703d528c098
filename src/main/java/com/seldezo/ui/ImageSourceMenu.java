package com.seldezo.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.beltator.R;

/**
 * ImagePickActivity's menu of image sources (camera, library and the source's extra options).
 * Picking an entry runs its action and closes the menu, then the entry's dismiss listener runs;
 * closing the menu without a pick ends the pick while the menu is the activity's current one and
 * the activity is in front.
 */
class ImageSourceMenu extends DialogHolder {
    private final ImagePickActivity activity;
    private final List<ImagePickActivity.ChoiceItem> items;
    private ImagePickActivity.ChoiceItem picked;

    ImageSourceMenu(ImagePickActivity activity, boolean autoHide, boolean canCancel,
                    List<ImagePickActivity.ChoiceItem> items, ListViewHelper.ImageSourceCallback source) {
        super(autoHide, canCancel);
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public void bindView(View row, int position) {
        if ((position < 0) || (position >= items.size()))
            return;
        ImagePickActivity.ChoiceItem item = items.get(position);
        ImageView icon = row.findViewById(R.id.info_icon);
        TextView name = row.findViewById(R.id.name_text);
        name.setText(item.title);
        icon.setImageDrawable(item.icon);
    }

    @Override
    public void onItemClick(View view, int position) {
        if ((position < 0) || (position >= items.size()))
            return;
        ImagePickActivity.ChoiceItem item = items.get(position);
        picked = item;
        if (item.action != null) {
            item.action.invoke();
        }
        dismiss();
    }

    @Override
    public void onStop() {
        ImagePickActivity.ChoiceItem item = picked;
        if (item != null) {
            if (item.dismissListener != null) {
                item.dismissListener.onDismiss();
            }
            return;
        }
        if ((activity.currentMenu == this) && activity.isForeground()) {
            activity.finish();
        }
    }
}
