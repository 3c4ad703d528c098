/*
 * Wraps another CommandRestrictions and passes every call through to it. The one added behavior is
 * that applyStatus shows the status message as a toast after applying it.
 */
package com.seldezo.platform.restriction

import com.seldezo.client.core.um.restriction.CommandRestrictions
import com.seldezo.client.core.um.restriction.RestrictionStatus
import com.seldezo.ui.Svc
import org.json.JSONObject

class RestrictionGuard(
    private val restriction: CommandRestrictions,
): CommandRestrictions {

    override val status: RestrictionStatus
        get() = restriction.status

    override fun applyStatus(status: RestrictionStatus) {
        restriction.applyStatus(status)
        // A null message shows no toast.
        status.message?.let { Svc.showToast(it, null) }
    }

    override fun handleIntentCommand(command: String, data: String?): Boolean = restriction.handleIntentCommand(command, data)

    override fun handleCommand(command: String, data: JSONObject?): Boolean = restriction.handleCommand(command, data)
}
