package com.seldezo.platform

import android.content.Context
import android.content.Intent
import com.seldezo.client.core.emergency.ButtonType
import com.seldezo.ui.SendEmergencyAlertActivity

/** The emergency countdown screen, opened when an emergency button is pressed. */
object EmergencyScreen {
    /**
     * Opens the countdown over whatever is showing (and over the lock screen) for the button that
     * was pressed; the countdown starts with that button type.
     */
    @JvmStatic
    fun show(context: Context, buttonType: ButtonType?) {
        val intent = Intent(context, SendEmergencyAlertActivity::class.java)
        intent.putExtra("extraButtonType", buttonType)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        context.startActivity(intent)
    }
}
