package com.seldezo.platform

import android.bluetooth.BluetoothA2dp
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothProfile
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Passes Bluetooth broadcasts to the BLE button manager (adapter state) or to the headset manager
 * (adapter state, ACL links and A2DP connections of devices).
 */
internal class BluetoothStateReceiver private constructor(
    private val buttons: BleButtonManager?,
    private val headsets: BluetoothHeadsetManager?,
) : BroadcastReceiver() {

    constructor(owner: BleButtonManager) : this(owner, null)

    constructor(owner: BluetoothHeadsetManager) : this(null, owner)

    override fun onReceive(context: Context, intent: Intent?) {
        if (intent == null) return
        buttons?.onBluetoothIntent(intent)
        val manager = headsets ?: return
        @Suppress("DEPRECATION")
        val address = (intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE))?.address
        when (intent.action) {
            BluetoothAdapter.ACTION_STATE_CHANGED -> {
                when (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)) {
                    BluetoothAdapter.STATE_ON -> manager.beginConnect(false)
                    BluetoothAdapter.STATE_OFF -> {
                        manager.disconnectHeadset()
                        manager.notifyConnected(false)
                    }
                }
            }
            BluetoothDevice.ACTION_ACL_CONNECTED -> manager.handleDeviceEvent(true, address)
            BluetoothDevice.ACTION_ACL_DISCONNECTED -> manager.handleDeviceEvent(false, address)
            BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED -> {
                when (intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1)) {
                    BluetoothProfile.STATE_CONNECTED -> manager.handleDeviceEvent(true, address)
                    BluetoothProfile.STATE_DISCONNECTED -> manager.handleDeviceEvent(false, address)
                }
            }
        }
    }
}
