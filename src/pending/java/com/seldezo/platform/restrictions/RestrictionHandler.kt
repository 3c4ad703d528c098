package com.seldezo.platform.restrictions

import com.seldezo.client.core.messages.MessageBase
import com.seldezo.client.core.um.restriction.CommandRestrictions
import com.seldezo.client.core.um.restriction.MessageRestriction

/**
 * The user-interaction restriction as the message environment applies it: its commands go to the
 * controller, and while the controller's status is active every message falls under it.
 */
class RestrictionHandler(val controller: CommandRestrictions) : MessageRestriction {

    val isActive: Boolean
        get() = controller.status.active

    override fun matches(message: MessageBase?): Boolean = isActive
}
