package com.seldezo.ui.messages

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.seldezo.client.core.um.restriction.ClientRestrictionHost
import com.seldezo.client.core.um.restriction.RestrictionController
import com.seldezo.platform.AppServices

/**
 * Turns user interactions off or on when an MDM or companion app sends
 * com.seldezo.intent.userInteractions.disable / .enable; the "reason" extra (or the intent data)
 * is the text shown while they are off.
 */
class MessageRestrictionReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action ?: return
        val client = AppServices.getClient() ?: return
        val reason = intent.getStringExtra("reason") ?: intent.dataString
        client.post { RestrictionController(ClientRestrictionHost(client)).handleIntentCommand(action, reason) }
    }
}
