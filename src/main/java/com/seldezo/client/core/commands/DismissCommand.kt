package com.seldezo.client.core.commands

import android.content.Context
import android.content.Intent
import com.seldezo.ui.SeldezoActivityBase

/**
 * Closes every open screen of the app (each one finishes on the finish broadcast), run from the
 * app's command queue when the application is dismissed.
 */
class DismissCommand(private val context: Context) : Runnable {
    override fun run() {
        context.sendBroadcast(Intent(SeldezoActivityBase.getFinishAction()))
    }
}
