/*
 * Passes each received broadcast intent to the shared PowerStateMonitor, but only while
 * Svc.isServiceCreated() returns true; intents arriving before that are dropped.
 */
package com.seldezo.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.seldezo.platform.PowerStateMonitor;

public class PowerManagerReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    if (Svc.isServiceCreated()) {
      PowerStateMonitor.getInstance().onPowerIntent(intent);
    }
  }
}
