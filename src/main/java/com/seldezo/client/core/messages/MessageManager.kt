package com.seldezo.client.core.messages

import app.contacts.ChannelUser
import app.contacts.ContactItem
import com.seldezo.client.core.emergency.EmergencyManager
import org.json.JSONObject

/**
 * Takes the received message commands of the session: the command's JSON becomes a message
 * (TextMessageParser, LocationMessageParser) and the matching handler stores it in the history
 * and notifies (TextMessageHandler, LocationMessageHandler), both over the message environment.
 * A message the history already holds is not handled twice.
 */
class MessageManager(private val environment: MessageEnvironment, val history: MessageHistory) {

    private val textParser = TextMessageParser()
    private val locationParser = LocationMessageParser()
    private val textHandler = TextMessageHandler(environment)
    private var locationHandler: LocationMessageHandler? = null

    /** The wire names of the message commands this takes (as receipts name them). */
    fun handles(command: String?): Boolean = command == TEXT || command == LOCATION

    /**
     * Handles one received message command; false when the command is not a message this
     * takes, the JSON gives no message, or the handler refused it.
     */
    fun receive(command: String?, json: JSONObject, contact: ContactItem, author: ChannelUser?, useTimestamp: Boolean): Boolean {
        val id = json.optString("uid").ifEmpty { json.optString("id") }
        if (handles(command) && history.contains(id)) return true
        return when (command) {
            TEXT -> textHandler.matches(textParser.createResult(json, contact, author, useTimestamp))
            LOCATION -> {
                val message = locationParser.createResult(json, contact, author, useTimestamp) ?: return false
                locationHandler()?.matches(message) ?: false
            }
            else -> false
        }
    }

    private fun locationHandler(): LocationMessageHandler? {
        locationHandler?.let { return it }
        val client = com.seldezo.platform.AppServices.client ?: return null
        val emergency: EmergencyManager = client.getEmergencyManager() ?: return null
        return LocationMessageHandler(environment, emergency).also { locationHandler = it }
    }

    companion object {
        const val TEXT = "text_message"
        const val LOCATION = "location"
    }
}
