package com.seldezo.platform.restriction

import com.seldezo.client.core.um.restriction.CommandRestrictions
import com.seldezo.client.core.um.restriction.RestrictionStatus
import com.seldezo.ui.Svc
import org.json.JSONObject

class RestrictionGuard(
    private val restriction: CommandRestrictions,
): CommandRestrictions {

    override fun getStatus(): RestrictionStatus? =
        restriction.getStatus()

    /**
     * The status is published first, then its message, if any, is shown to the user; a status
     * without a message is only published.
     */
    override fun publishStatus(status: RestrictionStatus) {
        restriction.publishStatus(status)
        status.message?.let { Svc.showMessage(it, null) }
    }

    override fun handleCommand(command: String, data: String?): Boolean = restriction.handleCommand(command, data)

    override fun handleCommandJson(command: String, data: JSONObject?): Boolean = restriction.handleCommandJson(command, data)
}
