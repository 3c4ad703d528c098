/*
 * Broadcast receiver that keeps the service's storageReady flag in line with storage availability.
 * On each broadcast it checks availability again and returns if nothing changed. Otherwise it
 * updates the flag, logs an insert or a removal, and posts a storage refresh to the client session
 * if one exists.
 */
package com.seldezo.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.seldezo.client.core.ClientSession;
import com.seldezo.platform.AppServices;
import com.seldezo.platform.TextUtils;

class SdCardReceiver extends BroadcastReceiver {
	final Svc service;

	SdCardReceiver(Svc svc) {
		service = svc;
	}

	@Override
	public void onReceive(Context context, Intent i) {
		boolean r = TextUtils.isStorageAvailable();
		if (r == service.storageReady) {
			// State unchanged, ignore
			return;
		}
		service.storageReady = r;
		if (service.storageReady) {
			AppServices.getLogger().info("(SVC) SD card inserted");
		} else {
			AppServices.getLogger().info("(SVC) SD card removed");
		}
		final ClientSession client = AppServices.getClient();
		if (client == null) {
			return;
		}
		client.post(() -> ClientSession.refreshStorage(client));
	}
}
