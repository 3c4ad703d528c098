package com.seldezo.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri

// Opens the app when its secret code is dialed.
class DialerLaunchReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // Ignores every broadcast except the secret-code action with the expected host.
        if (intent?.action != "android.provider.Telephony.SECRET_CODE") {
            return
        }
        val uri: Uri? = intent?.data
        if (uri?.host != "93556") {
            return
        }
        context?.startActivity(SeldezoBaseApplication.createLaunchIntent())
    }
}
