/*
 * Sends emergency alerts through a ClientSession and launches ConfirmEmergencyExitActivity with
 * the exit details as intent extras.
 */
package com.seldezo.platform

import android.content.Context
import android.content.Intent
import app.contacts.Channel
import app.contacts.ChannelUser
import app.contacts.ContactItem
import com.seldezo.client.core.ClientSession
import com.seldezo.client.core.emergency.ButtonType
import com.seldezo.client.core.emergency.ExitMethod
import com.seldezo.platform.ptt.ButtonSource
import com.seldezo.ui.ConfirmEmergencyExitActivity

class EmergencyExit(private val client: ClientSession) {
    fun sendEmergencyAlert(contact: ContactItem, message: String?, buttonType: ButtonType?) {
        // A contact that is not a Channel is passed as null, and any button type other than
        // HARDWARE, null included, maps to Screen. The device info string under
        // emergency_call_alert is passed along as well.
        client.sendEmergencyAlert(contact as? Channel, ServiceLocator.getDeviceInfo().getString("emergency_call_alert"), message, if (buttonType == ButtonType.HARDWARE) ButtonSource.Hardware else ButtonSource.Screen)
    }

    companion object {
        @JvmStatic
        fun startEmergencyExit(
            context: Context?,
            exitMethod: ExitMethod,
            contactInfo: ContactItem?,
            subChannelId: String?,
            userInfo: ChannelUser?,
            simulation: Boolean
        ) {
            val intent = Intent(context, ConfirmEmergencyExitActivity::class.java).apply {
                putExtra("exitMethod", exitMethod.toString())
                // A null contact or user leaves its extra out, while a null subchannel is still
                // put.
                if (contactInfo != null) putExtra("contactId", contactInfo.getKey())
                putExtra("subchannel", subChannelId)
                if (userInfo != null) putExtra("channelUser", userInfo.toJson().toString())
                // The simulation flag is stored under the key history.
                putExtra("history", simulation)
            }
            // With a null context the intent is built but nothing is started.
            context?.startActivity(intent)
        }
    }
}
