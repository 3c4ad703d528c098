package com.seldezo.ui;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import lib.base.util.MenuAction;
import lib.core.strings.LocalizedStrings;

import net.beltator.R;

/**
 * The long-click menu of the channel search's recent searches: one row per action, named by the
 * text of its menu id. "Delete all recent searches" clears the stored and shown recents.
 */
class ContextMenu extends MenuDialog {
    final FindChannelActivity host;
    final List<MenuAction> items;
    final LocalizedStrings strings;

    ContextMenu(FindChannelActivity host, boolean autoHide, boolean canCancel, List<MenuAction> items, LocalizedStrings strings) {
        super(autoHide, canCancel);
        this.host = host;
        this.items = items;
        this.strings = strings;
    }

    /** Shows the menu with the screen's theme; the dialog, or null when it can't be shown. */
    Dialog show(SeldezoActivity activity, CharSequence title, int layout) {
        return showDialog(activity, title, layout, activity.isLightTheme());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onItemBind(View view, int position) {
        ImageView icon = (ImageView)view.findViewById(R.id.info_icon);
        TextView name = (TextView)view.findViewById(R.id.name_text);
        String text = null;
        if ((position >= 0) && (position < items.size()) && (items.get(position).getId() == R.id.menu_delete_all_recent_searches)) {
            text = strings.get("menu_delete_all_recent_searches");
        }
        name.setText(text);
        icon.setVisibility(View.GONE);
        view.setEnabled(true);
    }

    @Override
    public void onItemClick(View view, int position) {
        if ((position >= 0) && (position < items.size()) && (items.get(position).getId() == R.id.menu_delete_all_recent_searches)) {
            FindChannelActivity.clearRecentSearches(host);
        }
    }
}
