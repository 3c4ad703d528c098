/*
 * Event with code 154; only the emergency ID is kept.
 */
package com.seldezo.client.core.events

import app.contacts.ChannelUser
import app.contacts.ContactItem

class EmergencyCancelEvent(contact: ContactItem, channelUser: ChannelUser, val emergencyId: String) : Event(154)
