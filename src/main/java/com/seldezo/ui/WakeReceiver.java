/*
 * On any broadcast, tells SeldezoBase the network changed. The change is flagged fast when
 * connectivityStartTime was set and at most 5000 ms have passed since it. The start time is then
 * reset to 0.
 */
package com.seldezo.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.seldezo.platform.TimeUtils;

class WakeReceiver extends BroadcastReceiver {
	final Svc service;
	
	WakeReceiver(Svc service) {
		this.service = service;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		boolean fast = false;
		// Zero means no start time was recorded, so the change is never fast.
		if (service.connectivityStartTime != 0) {
			long t = TimeUtils.getElapsedMillis();
			if (t - service.connectivityStartTime <= 5000) {
				fast = true;
			}
		}
		SeldezoBase.getInstance().onNetworkChanged(fast);
		service.connectivityStartTime = 0;
	}
}
