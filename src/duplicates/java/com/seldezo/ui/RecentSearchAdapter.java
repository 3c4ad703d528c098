/*
 * Menu dialog whose list acts on one entry only: a Counter whose count equals the
 * delete-all-recent-searches menu id. Binding gives that entry a localized label and a clear icon,
 * and clicking it calls back into the find-channel activity. Any other entry binds with empty text
 * and a hidden icon and does nothing when clicked.
 */
package com.seldezo.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.collections.Counter;

import com.seldezo.client.core.MessageFormatter;

import java.util.ArrayList;

import net.beltator.R;

class RecentSearchAdapter extends MenuDialog {
    final FindChannelActivity activity;

    final ArrayList items;

    final MessageFormatter strings;

    RecentSearchAdapter(FindChannelActivity findChannelActivity, boolean bl, boolean bl2, ArrayList arrayList, MessageFormatter iStringResolver) {
        super(bl, bl2);
        activity = findChannelActivity;
        items = arrayList;
        strings = iStringResolver;
    }

    @Override
    public void onItemClick(View view, int n) {
        // The bounds check guards against a position outside the current list. The item's count
        // picks the action, not its position in the list.
        if (n >= 0
            && n < items.size()
            && ((Counter) items.get(n)).getCount() == R.id.menu_delete_all_recent_searches) {
            FindChannelActivity.access$5000(activity);
        }
    }

    @Override
    public void onItemBind(View view, int i) {
        ImageView img = (ImageView) view.findViewById(R.id.info_icon);
        String string = null;
        String icon = null;
        TextView tv = (TextView) view.findViewById(R.id.name_text);
        // The same test as onItemClick, so only the delete-all entry gets a label and icon.
        if (i >= 0 && i < items.size()
                && ((Counter) items.get(i)).getCount() == R.id.menu_delete_all_recent_searches) {
            string = strings.formatName("menu_delete_all_recent_searches");
            icon = "ic_clear_text";
        }
        // Text and icon stay null for any other item, so the row's text is cleared and its icon is
        // set to GONE.
        tv.setText(string);
        img.setVisibility(icon != null ? View.VISIBLE : View.GONE);
        ImageLoader.applyViewText(img, icon);
        img.setEnabled(true);
        view.setEnabled(true);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
