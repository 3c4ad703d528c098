package com.seldezo.platform

import android.content.Context
import app.contacts.ChannelUser
import app.contacts.ContactItem
import com.seldezo.client.core.emergency.ExitMethod

/** Leaving emergency mode from a screen: asks for confirmation (ConfirmEmergencyExitActivity). */
object ExitHelper {
	/**
	 * Opens the exit confirmation for [contact] (null for the current emergency), with the
	 * subchannel and channel user it concerns; [simulation] marks a practice emergency.
	 */
	@JvmStatic
	fun exit(context: Context?, method: ExitMethod, contact: ContactItem?, subchannel: String?, user: ChannelUser?, simulation: Boolean) {
		AppGlobals.getLogger().info("(EMERGENCY) Exit requested (" + method.getValue() + ")")
		EmergencyExit.startEmergencyExit(context, method, contact, subchannel, user, simulation)
	}
}
