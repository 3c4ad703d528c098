package com.seldezo.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.collections.Counter;
import app.contacts.ContactItem;

import com.seldezo.platform.ServiceLocator;

import java.util.ArrayList;

import net.beltator.R;

/** The long-press menu of one blocked user: its only action unblocks the user. */
class BlockedUsersAdapter extends MenuDialog {
    final UserBlockedUsersActivity activity;
    final ArrayList<Counter> items;
    final ContactItem user;

    BlockedUsersAdapter(UserBlockedUsersActivity activity, boolean largeText, boolean largeIcons, ArrayList<Counter> items, ContactItem user) {
        super(largeText, largeIcons);
        this.activity = activity;
        this.items = items;
        this.user = user;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onItemClick(View v, int position) {
        if ((position >= 0) && (position < items.size()) && (items.get(position).getCount() == R.id.menu_unblock_user)) {
            UserBlockedUsersActivity.unblockUser(activity, user.getName());
        }
    }

    @Override
    public void onItemBind(View v, int position) {
        boolean unblock = (position >= 0) && (position < items.size()) && (items.get(position).getCount() == R.id.menu_unblock_user);
        ImageView ic = (ImageView) v.findViewById(R.id.info_icon);
        ((TextView) v.findViewById(R.id.name_text)).setText(unblock ? ServiceLocator.getDeviceInfo().formatName("unblock") : null);
        ic.setVisibility(unblock ? View.VISIBLE : View.GONE);
        ImageLoaderFacade.applyViewText(ic, unblock ? "ic_unblock_user" : null);
    }

    @Override
    public void onDismissed() {
        activity.clearDialogIfCurrent(dialog);
    }
}
