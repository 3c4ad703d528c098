package com.seldezo.platform

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/** Tells the audio router when a wired headset is plugged in or out (ACTION_HEADSET_PLUG). */
internal class HeadsetPlugReceiver(private val router: AudioRouter) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        if (intent?.action != Intent.ACTION_HEADSET_PLUG) return
        router.onHeadsetPlugged(intent.getIntExtra("state", 0) == 1)
    }
}
