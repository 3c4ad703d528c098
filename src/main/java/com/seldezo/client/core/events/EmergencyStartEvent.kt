package com.seldezo.client.core.events

import app.contacts.ChannelUser
import app.contacts.ContactItem

/** A received emergency ended (type 155, posted by EmergencyManager.removeEmergency): the service names its user. */
class EmergencyStartEvent(contact: ContactItem, val channelUser: ChannelUser, private val emergencyId: String) :
    EmergencyDismissedEvent(channelUser.name)
