package com.seldezo.client.core.um.restriction

import org.json.JSONObject

/**
 * Command handlers return false for names they don't recognise, so a caller can offer the same
 * command elsewhere.
 */
interface CommandRestrictions {
    /**
     * Provides current status of active message restrictions.
     */
    val status: RestrictionStatus

    /**
     * Handles a command that comes with JSON data.
     *
     * @param command Command name.
     * @param data Command data.
     * @return `true` if the command was handled.
     */
    fun handleCommand(command: String, data: JSONObject?): Boolean

    /**
     * Handles a command that comes as an intent action.
     *
     * @param command Command name.
     * @param data Command data.
     * @return `true` if the command was handled.
     */
    fun handleIntentCommand(command: String, data: String?): Boolean

    /**
     * Applies the current message restriction status.
     *
     * @param status Current message restriction status.
     */
    fun applyStatus(status: RestrictionStatus)
}
