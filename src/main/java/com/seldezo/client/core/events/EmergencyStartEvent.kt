package com.seldezo.client.core.events

import app.contacts.ChannelUser
import app.contacts.ContactItem

class EmergencyStartEvent(contact: ContactItem, val channelUser: ChannelUser, private val emergencyId: String) : Event(155)
