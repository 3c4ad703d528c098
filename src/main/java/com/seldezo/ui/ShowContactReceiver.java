package com.seldezo.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.contacts.ChannelUser;

import com.seldezo.core.SelectionSource;

/**
 * Opens a contact's history or talk screen on the main screen when asked by broadcast
 * (MainActivity.showContactAction(), as MainActivity.createHistoryIntent builds it). If both are
 * asked for, only the history opens.
 */
class ShowContactReceiver extends BroadcastReceiver {
    private final MainActivity activity;

    ShowContactReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !MainActivity.showContactAction().equalsIgnoreCase(intent.getAction())) {
            return;
        }
        if (intent.getBooleanExtra("com.seldezo.openHistoryScreen", false)) {
            activity.openHistory(intent.getStringExtra("com.seldezo.id"));
        } else if (intent.getBooleanExtra("com.seldezo.openTalkScreen", false)) {
            SelectionSource source = (SelectionSource) intent.getSerializableExtra("com.seldezo.contactSelectionSource");
            activity.openTalk(intent.getStringExtra("com.seldezo.id"), intent.getStringExtra("com.seldezo.subchannel"),
                    ChannelUser.create(intent.getStringExtra("com.seldezo.channelUser"), null,
                            intent.getIntExtra("com.seldezo.channelUserRoles", 0)),
                    (source != null) ? source : SelectionSource.None);
        }
    }
}
