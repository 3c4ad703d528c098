/*
 * Backs a menu dialog of channel moderation actions, where each item is an Integer menu id and the
 * filter string names the user the action applies to. onItemBind turns an id into a localized
 * label and an icon name. onItemClick sends the matching session call. onEvent rebuilds the items
 * or dismisses the dialog as session events arrive. The activity's type field decides which single
 * id is acted on, so the same ids behave differently per screen.
 */
package com.seldezo.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.contacts.ContactItem;

import com.seldezo.client.core.ClientSession;
import com.seldezo.client.core.MessageFormatter;
import com.seldezo.client.core.events.Event;
import com.seldezo.client.core.events.StatusEvent;
import com.seldezo.platform.ServiceLocator;

import java.util.ArrayList;

import net.beltator.R;

class ChannelAdminUserListAdapter extends MenuDialog {
    ChannelAdminUserListAdapter(ChannelAdminUserListActivity activity, boolean largeText, boolean largeIcons, ArrayList items, String filter) {
        super(largeText, largeIcons);
        this.activity = activity;
        this.items = items;
        this.filter = filter;
    }

    final ChannelAdminUserListActivity activity;
    final ArrayList items;
    final String filter;

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public boolean isItemEnabled(int position) {
        if ((position < 0) || (position >= items.size())) {
            return false;
        }
        ClientSession session = SeldezoBase.getInstance().getSession();
        // Positions outside the list are disabled. Within range, the enabled state follows the
        // session's isLoginPending flag, and onItemBind applies it to both the icon and the row.
        return session.isLoginPending();
    }

    @Override
    public void onItemClick(View v, int position) {
        if ((position < 0) || (position >= items.size())) {
            return;
        }
        // Each item is a menu item id (the activity's list of Integers).
        int id = (Integer)items.get(position);
        final ClientSession session = SeldezoBase.getInstance().getSession();
        // Each type acts only on its one matching id; for example, type 2 with menu_rem_trust
        // calls removeTrustedUser(channelName, filter). Any other id or type does nothing.
        switch (activity.type) {
            case 1:
                if (id == R.id.menu_unblock_user) {
                    final String channelName = activity.channelName;
                    // Of these actions, only unblocking goes through runOnSession; the others are
                    // called directly on the calling thread.
                    session.runOnSession(() -> session.unblockUser(channelName, filter));
                }
                break;
            case 2:
                if (id == R.id.menu_rem_trust) {
                    session.removeTrustedUser(activity.channelName, filter);
                }
                break;
            case 3:
                if (id == R.id.menu_rem_moder) {
                    session.removeModerator(activity.channelName, filter);
                }
                break;
            case 4:
                if (id == R.id.menu_rem_admin) {
                    session.removeAdmin(activity.channelName, filter);
                }
                break;
            case 5:
                if (id == R.id.menu_rem_gag) {
                    session.unmuteUser(activity.channelName, filter);
                }
                break;
            case 6:
                if (id == R.id.menu_block_user) {
                    session.blockUser(activity.channelName, filter, 0);
                }
                break;
        }
    }

    @Override
    public void onItemBind(View v, int position) {
        MessageFormatter s = ServiceLocator.getDeviceInfo();
        ImageView ic = (ImageView)v.findViewById(R.id.info_icon);
        TextView et = (TextView)v.findViewById(R.id.name_text);
        String text = null;
        String img = null;
        // An out-of-range position or an unknown id leaves the text and icon name null, so the row
        // shows no label and the icon is hidden.
        if ((position >= 0) && (position < items.size())) {
            int id = (Integer) items.get(position);
            if (id == R.id.menu_unblock_user) {
                text = s.formatName("unblock");
                img = "ic_unblock_user";
            } else if (id == R.id.menu_rem_gag) {
                text = s.formatName("menu_remove_gagged");
                img = "ic_ungag_user";
            } else if (id == R.id.menu_rem_trust) {
                text = s.formatName("menu_remove_trusted");
                img = "ic_trust_user";
            } else if (id == R.id.menu_block_user) {
                text = s.formatName("block");
                img = "ic_block_user";
            } else if (id == R.id.menu_rem_moder) {
                text = s.formatName("menu_remove_moderator");
                img = "ic_remove_moderator";
            } else if (id == R.id.menu_rem_admin) {
                text = s.formatName("menu_remove_admin");
                img = "ic_remove_administrator";
            }
        }
        et.setText(text);
        ic.setVisibility((img != null) ? View.VISIBLE : View.GONE);
        ImageLoaderFacade.applyViewText(ic, img);
        boolean enabled = isItemEnabled(position);
        ic.setEnabled(enabled);
        v.setEnabled(enabled);
    }

    @Override
    public void onDismissed() {
        // Clears the activity's dialog reference only if it still points at this dialog.
        activity.clearDialogIfCurrent(dialog);
    }

    @Override
    public void onEvent(Event e) {
        // These event types rebuild the items through refreshItems; event types not listed are
        // ignored.
        switch (e.getType()) {
            case 0:
            case 1:
            case 54:
            case 21:
            case 22:
            case 23:
            case 24:
                refreshItems();
                break;
            case 85:
                // Only on the type 6 screen does a status event for this activity's channel with
                // status 5 or 7 close the dialog; channel names are compared with
                // ContactItem.equalsIgnoreCase.
                if (activity.type == 6) {
                    StatusEvent statusEvent = (StatusEvent)e;
                    if (ContactItem.equalsIgnoreCase(statusEvent.getFirst(), activity.channelName)) {
                        int status = statusEvent.getStatus();
                        if ((status == 5) ||
                            (status == 7))
                            dismiss();
                    }
                }
                break;
        }
    }
}
