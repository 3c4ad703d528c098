/*
 * Dialog that lists ListItemEntry actions for ImagePickActivity. Every row shows a name and an
 * optional icon, and all rows are enabled or disabled together by enabledChecker.isVisible(). The
 * rows are redrawn whenever handleEvent reports a relevant event. A click records the entry and
 * runs its action. On dismissal, if this is still the current menu and the activity is resumed,
 * having no selection finishes the activity, while a selection runs that entry's dismiss listener
 * instead.
 */
package com.seldezo.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldezo.client.core.events.Event;

import java.util.List;

import net.beltator.R;

class ImagePickListAdapter extends DialogHolder {
    ImagePickListAdapter(ImagePickActivity activity, boolean light, boolean rtl, List items, ActivityHost enabledChecker) {
        super(light, rtl);
        this.activity = activity;
        this.items = items;
        this.enabledChecker = enabledChecker;
    }

    private final ImagePickActivity activity;
    private final List items;
    private final ActivityHost enabledChecker;

    ListItemEntry selectedItem = null;

    @Override
    public void onItemClick(View view, int position) {
        ListItemEntry entry = (ListItemEntry)items.get(position);
        // The entry is recorded before its action runs, so onDismissed sees the selection even if
        // the action closes the dialog.
        selectedItem = entry;
        ListItemAction action = entry.actionCallback;
        if (action != null)
            action.onComplete();
    }

    @Override
    public void onItemBind(View view, int position) {
        ListItemEntry entry = (ListItemEntry)items.get(position);
        TextView name = (TextView)view.findViewById(R.id.name_text);
        ImageView icon = (ImageView)view.findViewById(R.id.info_icon);
        name.setText(entry.name);
        icon.setImageDrawable(entry.icon);
        // INVISIBLE rather than GONE keeps the icon's space, so names stay aligned across rows
        // with and without icons.
        icon.setVisibility(entry.icon != null ? View.VISIBLE : View.INVISIBLE);
        // The same enabled state applies to every row, whatever its position.
        boolean enabled = enabledChecker.isVisible();
        icon.setEnabled(enabled);
        view.setEnabled(enabled);
    }

    @Override
    public void onDismissed() {
        if ((activity.currentMenu == this) && activity.isResumed()) {
            if (selectedItem == null)
                activity.finish();
            else {
                DismissListener listener = selectedItem.dismissListener;
                if (listener != null)
                    listener.onDismiss();
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onEvent(Event e) {
        if (enabledChecker.handleEvent(e))
            notifyItemsChanged();
    }

    @Override
    public boolean isItemEnabled(int position) {
        return enabledChecker.isVisible();
    }
}
