/*
 * Menu dialog offering accept, decline and block choices for one pending TimedEvent. Each item is
 * a Counter whose count holds a menu resource id: onItemBind maps that id to a label and icon, and
 * onItemClick maps it to session calls chosen by whether the event is a ContactRequest or a
 * ChannelInviteEvent. Items are enabled only while the client session reports a pending login. The
 * activity is held through a weak reference, so attachDialog and onItemClick do nothing once it
 * has been collected.
 */
package com.seldezo.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.contacts.ChannelInviteEvent;
import app.collections.Counter;

import com.seldezo.client.core.ClientSession;
import com.seldezo.client.core.MessageFormatter;
import com.seldezo.client.core.analytics.ChannelSource;
import com.seldezo.client.core.events.ContactRequest;
import com.seldezo.client.core.events.Event;
import com.seldezo.client.core.events.TimedEvent;
import com.seldezo.platform.ServiceLocator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import net.beltator.R;

class NotificationListAdapter extends MenuDialog {
    /**
     * Counter objects whose getCount value is a menu resource id rather than a count.
     */
    private ArrayList items;
    private WeakReference activityRef;
    /**
     * The event the menu acts on; the single-item actions pass it to session.postpone after their
     * own session call.
     */
    private TimedEvent request;

    NotificationListAdapter(ArrayList items, TimedEvent request, NotificationsActivity notificationsActivity) {
        super(true, true);
        this.items = items;
        this.request = request;
        activityRef = new WeakReference(notificationsActivity);
    }

    @Override
    public boolean isItemEnabled(int pos) {
        // The position must fall within items and the session must report a pending login;
        // onItemBind uses the result to enable or disable both the icon and the row.
        return (pos >= 0) && (pos < items.size()) && (SeldezoBase.getInstance().getClient().isLoginPending());
    }

    @Override
    public void onItemBind(View itemView, int pos) {
        MessageFormatter formatter = ServiceLocator.getDeviceInfo();
        ImageView img = (ImageView) itemView.findViewById(R.id.info_icon);
        TextView txt = (TextView) itemView.findViewById(R.id.name_text);
        String imageid = null;
        String text = null;
        if ((pos >= 0) && (pos < items.size())) {
            Counter counter = (Counter) items.get(pos);
            // Ids other than the five below leave text null and the icon hidden.
            switch (counter.getCount()) {
                case R.id.menu_accept:
                    text = formatter.formatName("accept");
                    imageid = "ic_accept_contact";
                    break;
                case R.id.menu_block:
                    text = formatter.formatName("block");
                    imageid = "ic_block_user";
                    break;
                case R.id.menu_block_all:
                    text = formatter.formatName("block_all");
                    imageid = "ic_block_user";
                    break;
                case R.id.menu_decline:
                    text = formatter.formatName("decline");
                    imageid = "ic_decline_contact";
                    break;
                case R.id.menu_decline_all:
                    text = formatter.formatName("decline_all");
                    imageid = "ic_decline_contact";
                    break;
            }
        }
        txt.setText(text);
        img.setVisibility((imageid == null) ? View.GONE : View.VISIBLE);
        ImageLoaderFacade.applyViewText(img, imageid);
        boolean enabled = (isItemEnabled(pos));
        img.setEnabled(enabled);
        itemView.setEnabled(enabled);
    }

    @Override
    public void attachDialog() {
        // The weak reference yields null once the activity is gone, and the dialog is then not
        // attached.
        SeldezoActivityBase activity = (NotificationsActivity) activityRef.get();
        if (activity == null)
            return;
        activity.setDialog(dialog);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onItemClick(View view, int pos) {
        if ((pos < 0) || (pos >= items.size()))
            return;
        NotificationsActivity activity = (NotificationsActivity) activityRef.get();
        if (activity == null)
            return;
        int menuid = ((Counter) items.get(pos)).getCount();
        ClientSession session = SeldezoBase.getInstance().getClient();
        if ((request instanceof ContactRequest)) {
            // Accept sets result 12 and finishes the activity before the session calls; finish
            // does not end this method, so sendStatus and postpone still run.
            if (menuid == R.id.menu_accept) {
                activity.onRequestAccepted();
                activity.setResult(12);
                activity.finish();
                session.sendStatus(((ContactRequest) request).getName(), true, null);
                session.postpone(request);
            } else if (menuid == R.id.menu_decline) {
                session.leaveChannel(((ContactRequest) request).getName());
                session.postpone(request);
            } else if (menuid == R.id.menu_block) {
                session.removeContactFromList(((ContactRequest) request).getName());
                session.postpone(request);
            } else if (menuid == R.id.menu_decline_all) {
                // The all variants pass the request kind to blockOrDeclineAll, with true for block
                // and false for decline, and make no postpone call here.
                activity.blockOrDeclineAll(request.getKind(), false);
            } else if (menuid == R.id.menu_block_all) {
                activity.blockOrDeclineAll(request.getKind(), true);
            }
        } else if ((request instanceof ChannelInviteEvent)) {
            // For an invite, accept finishes the activity without setting a result and passes
            // name, password hash and the INVITATION source to setChannelStatus.
            if (menuid == R.id.menu_accept) {
                activity.onRequestAccepted();
                activity.finish();
                session.setChannelStatus(((ChannelInviteEvent) request).getName(), ((ChannelInviteEvent) request).getPasswordHash(), false, ChannelSource.INVITATION);
                session.postpone(request);
            } else if (menuid == R.id.menu_decline) {
                session.refreshUser(((ChannelInviteEvent) request).getName());
                session.postpone(request);
            } else if (menuid == R.id.menu_decline_all) {
                // Invites use the fixed kind 4 for decline all; block and block all have no invite
                // branch, so clicking them does nothing.
                activity.blockOrDeclineAll(4, false);
            }
        }
    }

    @Override
    public void onEvent(Event e) {
        // refreshItems is called for these event types only, the same set ConnectionStateListener
        // reacts to; other events are ignored.
        switch (e.getType()) {
            case 0:
            case 1:
            case 21:
            case 22:
            case 23:
            case 24:
            case 54:
                refreshItems();
                break;
        }
    }
}
