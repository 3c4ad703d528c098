/*
 * Passes any broadcast it receives to the owning Svc as the device's current call state, through
 * Svc.onCallStateChanged; the intent's contents are ignored.
 */
package com.seldezo.ui;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.seldezo.platform.DeviceInfo;

class ServiceBroadcastReceiver extends BroadcastReceiver {
	ServiceBroadcastReceiver(Svc svc) {
		service = svc;
	}
	
	final Svc service;
	
    @TargetApi(21)
	@Override
	public void onReceive(Context context, Intent intent) {
		Svc.onCallStateChanged(service, DeviceInfo.getCallState());
	}
}
