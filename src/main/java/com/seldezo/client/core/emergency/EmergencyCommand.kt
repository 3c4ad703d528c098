/*
 * Immutable value pairing a start-or-stop flag, channel and emergency ID.
 */
package com.seldezo.client.core.emergency

import app.contacts.Channel

data class EmergencyCommand(val start: Boolean, val channel: Channel, val emergencyId: String)
