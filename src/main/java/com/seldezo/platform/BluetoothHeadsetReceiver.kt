package com.seldezo.platform

import android.bluetooth.BluetoothHeadset
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/** Follows the SCO audio link of the headset and tells the headset manager's listener. */
internal class BluetoothHeadsetReceiver(private val owner: BluetoothHeadsetManager) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        if (intent?.action != BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED) return
        val newState = when (intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, -1)) {
            BluetoothHeadset.STATE_AUDIO_CONNECTED -> BluetoothAudioState.CONNECTED
            BluetoothHeadset.STATE_AUDIO_CONNECTING -> BluetoothAudioState.CONNECTING
            BluetoothHeadset.STATE_AUDIO_DISCONNECTED -> BluetoothAudioState.DISCONNECTED
            else -> return
        }
        val previous = owner.state
        if (previous == newState) return
        owner.state = newState
        // The listener (AudioRouter) takes the new state first and the previous one second.
        owner.listenerRef?.get()?.onChanged(newState, previous)
    }
}
