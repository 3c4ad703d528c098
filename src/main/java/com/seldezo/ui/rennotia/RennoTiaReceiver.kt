package com.seldezo.ui.rennotia

import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.seldezo.client.core.Logger

/**
 * Hears Bluetooth devices connect and disconnect while the manager listens for a headset: when a
 * device connects and no headset is connected through the SDK yet, the manager connects the SDK
 * (which finds the headset if it is the one that connected).
 */
class RennoTiaReceiver(private val manager: RennoTiaManager) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            BluetoothDevice.ACTION_ACL_CONNECTED -> {
                Logger.logInfo("(RENNOTIA) Bluetooth device connected (headset active: " + manager.isActive + ")")
                if (!manager.isActive) {
                    manager.connectSdk()
                }
            }
            BluetoothDevice.ACTION_ACL_DISCONNECTED -> {
                Logger.logInfo("(RENNOTIA) Bluetooth device disconnected (headset active: " + manager.isActive + ")")
            }
        }
    }
}
