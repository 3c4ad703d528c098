/*
 * Handles broadcasts whose action matches the app's show-contact action, ignoring case, and opens
 * the history screen or the talk screen depending on boolean extras. The history flag is checked
 * first, so an intent carrying both flags opens only history.
 */
package com.seldezo.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.contacts.ChannelUser;

import com.seldezo.platform.Strings;

class OpenScreenReceiver extends BroadcastReceiver {
    
	OpenScreenReceiver(App app) {
    	this.app = app;
    }
    
    final App app;
    
	@Override
	public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (App.getShowContactAction().equalsIgnoreCase(action)) {
        	if (intent.getBooleanExtra("com.seldezo.openHistoryScreen", false)) {
        		String itemId = intent.getStringExtra("com.seldezo.id");
        		App.openHistoryScreen(app, itemId);
        	}
        	else if (intent.getBooleanExtra("com.seldezo.openTalkScreen", false)) {
        		ChannelUser channelUser = null;
        		String userName = intent.getStringExtra("com.seldezo.channelUser");
        		// With an empty user name, the talk screen opens with a null channel user; roles
        		// default to 0 when the extra is absent.
        		if (!Strings.isEmpty(userName)) {
					int roles = intent.getIntExtra("com.seldezo.channelUserRoles", 0);
        			channelUser = ChannelUser.create(userName, null, roles);
        		}
        		String channel = intent.getStringExtra("com.seldezo.id");
        		String subchannel = intent.getStringExtra("com.seldezo.subchannel");
        		app.openTalkScreen(channel, subchannel, channelUser);
        	}
        }
	}
}
