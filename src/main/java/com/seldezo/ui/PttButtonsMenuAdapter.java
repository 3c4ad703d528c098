/*
 * Items are rebuilt on every getItemCount call as Counter entries holding menu ids. Binding and
 * clicks read the id at the given position, so positions follow the latest rebuild. Clicking
 * configure hands the button to the activity, and clicking delete removes it from the PTT button
 * registry. Events keep the menu current: it dismisses itself once the button can no longer be
 * found by id, and it re-binds its items on another event type.
 */
package com.seldezo.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldezo.client.core.AppLog;
import app.collections.Counter;

import com.seldezo.client.core.PttButton;
import com.seldezo.client.core.MessageFormatter;
import com.seldezo.client.core.events.Event;
import com.seldezo.platform.ServiceLocator;

import java.util.ArrayList;

import net.beltator.R;

/**
 * Menu adapter for a PTT button with the configure and delete commands.
 */
class PttButtonsMenuAdapter extends MenuDialog {

    // Owner.
    final PttButtonsActivity activity;

    // Menu items; each item holds a command id.
    final ArrayList items;

    // Button. Never changes during adapter lifetime.
    final PttButton pttButton;

    PttButtonsMenuAdapter(PttButtonsActivity activity, boolean a11y, boolean after, ArrayList items, PttButton button) {
        super(a11y, after);
        this.activity = activity;
        this.items = items;
        this.pttButton = button;
    }

    @Override
    public boolean isItemEnabled(int position) {
        // Any position inside the current items is enabled.
        return (position >= 0) && (position < items.size());
    };

    @Override
    public void onItemBind(View view, int position) {
        MessageFormatter deviceInfo = ServiceLocator.getDeviceInfo();
        ImageView iconView = (ImageView) view.findViewById(R.id.info_icon);
        TextView nameView = (TextView) view.findViewById(R.id.name_text);

        String label = null;
        String icon = null;
        if ((position >= 0) && (position < items.size())) {
            // Each entry's count is a menu id. Unknown ids and out-of-range positions leave both
            // label and icon null, which hides the icon.
            int id = ((Counter)items.get(position)).getCount();
            if (id == R.id.menu_button_configure) {
                label = deviceInfo.formatName("menu_button_configure");
                icon = "ic_edit";
            } else if (id == R.id.menu_button_delete) {
                label = deviceInfo.formatName("menu_button_delete");
                icon = "ic_delete";
            }
        }

        nameView.setText(label);
        iconView.setVisibility((icon == null) ? View.GONE : View.VISIBLE);
        ImageLoader.applyViewText(iconView, icon);

        boolean enabled = (position >= 0) && (position < items.size());
        iconView.setEnabled(enabled);
        view.setEnabled(enabled);
    }

    @Override
    public void onDismissed() {
        // Reports the closed dialog to the owning activity.
        activity.onMenuDismissed(dialog);
    }

    @Override
    public int getItemCount() {
        // Rebuilds the list from scratch each time. Configure is always first, and delete is added
        // only when pttButton.isReadOnly() returns true, so the count is 2 or 1.
        items.clear();
        AppLog.addMenuItem(R.id.menu_button_configure, items);

        if (pttButton.isReadOnly()) {
            AppLog.addMenuItem(R.id.menu_button_delete, items);
        }
        return items.size();
    }

    @Override
    public void onItemClick(View view, int position) {
        if ((position >= 0) && (position < items.size())) {
            int id = ((Counter)items.get(position)).getCount();
            if (id == R.id.menu_button_configure) {
                activity.configureButton(pttButton);
            } else if (id == R.id.menu_button_delete) {
                // This method does not dismiss the menu itself. onEvent closes it once the lookup
                // by id no longer finds the button.
                ServiceLocator.getPttButtons().removeButton(pttButton);
            }
        }
    }

    @Override
    public void onEvent(Event e) {
        switch (e.getType()) {
        case 100:
            // Close the menu when the button no longer exists.
            String id = pttButton.getId();
            PttButton button  = ServiceLocator.getPttButtons().findButton(id);
            if (button == null) {
                dismiss();
            }
            break;
        // This event type only refreshes the items, without checking whether the button still
        // exists.
        case 118:
            notifyItemsChanged();
            break;
        }
    }
}
