package com.seldezo.platform.restrictions

import com.seldezo.client.core.messages.MessageBase
import com.seldezo.client.core.um.restriction.CommandRestrictions
import com.seldezo.client.core.um.restriction.MessageRestriction
import com.seldezo.platform.restriction.RestrictionGuard

/**
 * The user-interaction restriction as the message environment applies it: its commands go to the
 * controller, and while the controller's status is active every message falls under it.
 */
class RestrictionHandler(restriction: CommandRestrictions) : MessageRestriction {

    /** The controller as the platform applies it: RestrictionGuard also shows an applied status's message. */
    val controller: CommandRestrictions = RestrictionGuard(restriction)

    val isActive: Boolean
        get() = controller.status.active

    override fun matches(message: MessageBase?): Boolean = isActive
}
