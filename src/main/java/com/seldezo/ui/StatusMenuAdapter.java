/*
 * Four-entry status menu: available, solo, busy and offline. Binding reads the session's
 * connection state to tick the radio of the current status and style each row's icon. Clicking one
 * of the first three entries sets the matching code from statusCodes and starts the client if it
 * is not signed in, while the last entry takes a signed-in client offline. Both kinds of click
 * send a sign-in analytics event. Session events refresh the rows and the negative button, dismiss
 * the dialog, or update the app's titles.
 */
package com.seldezo.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.seldezo.client.core.ClientSession;
import com.seldezo.client.core.ServiceLocator;
import com.seldezo.client.core.analytics.SignInEvent;
import com.seldezo.client.core.events.Event;
import com.seldezo.platform.AppGlobals;

import net.beltator.R;

class StatusMenuAdapter extends MenuDialog {
    final App app;
    final ClientSession client;
    /**
     * Status codes for the first three rows, indexed by position, so the array needs at least
     * three entries.
     */
    final int[] statusCodes;

    StatusMenuAdapter(App app,boolean statusInFragment, boolean enableTight, boolean showTitles, boolean computeTotalHeight, ClientSession client, int[] statusCodes) {
        super(statusInFragment, enableTight, showTitles, computeTotalHeight);
        this.app = app;
        this.client = client;
        this.statusCodes = statusCodes;
    }

    @Override
    public void onItemClick(View view, int position) {
        if (position < 0) {
            return;
        }
        if (position < 3) {
            // Only position 1, the solo row, passes true as the second flag, and the same pair
            // goes into the analytics event.
            client.setStatusAsync(statusCodes[position], (position == 1));
            ServiceLocator.getCallHandler().send(SignInEvent.FACTORY.create(statusCodes[position], (position == 1)));
            if (!client.isSignedIn()) {
                client.start();
            }
        } else {
            // Any position of 3 or more is the offline row; its event carries code 0 and false,
            // and the client is refreshed, has its connection error cleared and is set offline
            // only while signed in.
            AppGlobals.getFileStore().log("Menu > Status > Offline");
            ServiceLocator.getCallHandler().send(SignInEvent.FACTORY.create(0, false));
            if (client.isSignedIn()) {
                client.refresh();
                client.resetConnectionError();
                client.setOffline(true);
            }
        }
    }

    @Override
    public void onItemBind(View view, int position) {
        if (position < 0) {
            return;
        }

        ImageView icon = (ImageView) view.findViewById(R.id.info_icon);
        TextView text = (TextView) view.findViewById(R.id.name_text);
        View radioParent = view.findViewById(R.id.radio_parent);
        RadioButton r = (RadioButton) radioParent.findViewById(R.id.radio);

        // When the session is soft-logged-in, or neither active nor signed in, state is forced to
        // 0, which ticks only the offline row.
        boolean ok = !client.isLoggedInSoft() && (client.isActive() || client.isSignedIn());
        boolean checked;

        int state = ok ? client.getConnectionState() : 0;
        String name;
        IconStyle color;
        String iconId;

        if (position == 0) {
            // Available and solo share state 2 and are told apart by the admin flag.
            checked = state == 2 && !client.isAdmin();
            name = AppGlobals.getDeviceInfo().formatName("status_available");
            color = IconStyle.GREEN;
            iconId = "ic_status_user_online";
        } else if (position == 1) {
            checked = state == 2 && client.isAdmin();
            name = AppGlobals.getDeviceInfo().formatName("details_solo");
            color = IconStyle.BLUE;
            iconId = "ic_status_user_solo";
        } else if (position == 2) {
            checked = state == 3;
            name = AppGlobals.getDeviceInfo().formatName("status_busy");
            color = IconStyle.ORANGE;
            iconId = "ic_status_user_busy";
        } else {
            checked = state == 0;
            name = AppGlobals.getDeviceInfo().formatName("status_offline");
            color = IconStyle.GREY;
            iconId = "ic_status_user_offline";
        }

        ImageLoader.applyTextStyle(icon, iconId, color);
        icon.setVisibility(View.VISIBLE);
        r.setChecked(checked);
        radioParent.setVisibility(View.VISIBLE);
        text.setText(name);
    }

    @Override
    public void onEvent(Event e) {
        // The listed event types rebuild the rows; the negative button is enabled only while login
        // is pending and not soft.
        switch (e.getType()) {
            case 0:
            case 1:
            case 21:
            case 22:
            case 23:
            case 24:
            case 54:
                refreshItems();
                setNegativeEnabled(client.isLoginPending() && !client.isLoggedInSoft());
                break;
            case 100:
                if (client.isKeepAlive()) dismiss();
                break;
            case 164:
                app.updateTitles();
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Must match the four rows that onItemBind distinguishes, the last being offline.
        return 4;
    }
}
