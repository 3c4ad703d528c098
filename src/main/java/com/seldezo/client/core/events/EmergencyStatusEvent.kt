/*
 * Event with code 153; all fields except pending are nullable.
 */
package com.seldezo.client.core.events

import app.contacts.ChannelUser
import app.contacts.ContactItem

class EmergencyStatusEvent(val contact: ContactItem?, val emergencyId: String?, val channelUser: ChannelUser?, val pending: Boolean) : Event(153)
