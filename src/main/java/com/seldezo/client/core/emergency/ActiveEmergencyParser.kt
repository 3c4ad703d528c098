/*
 * Applies a fetched list of active emergencies to the EmergencyManager. Each entry is replayed as
 * a location update or a remote start and its id is collected. Afterwards, every emergency whose
 * id was not collected is ended.
 */
package com.seldezo.client.core.emergency

import app.contacts.ChannelUser
import com.seldezo.client.core.EmergencyFetcher
import com.seldezo.platform.ServiceLocator

/**
 *  A task to update state of emergencies according to the loaded list of active emergencies.
 */
internal class ActiveEmergencyParser(private val owner: EmergencyManager, private val response: EmergencyFetcher, private val accountName: String) : Runnable {
    /**
     * Updates state of emergencies according to the list.
     */
    override fun run() {
        // Only check the results if no error and it came from the current account.
        if (!response.isLoaded || accountName != EmergencyManager.getClientSession(owner).getAccountId()) {
            return
        }
        val messages = response.emergencies
        val ids = ArrayList<String>()
        if (messages != null) {
            val count = messages.length()
            for (i in 0 until count) {
                try {
                    val json = messages.getJSONObject(i)
                    // getString throws when command is missing, and the catch below then skips the
                    // entry, so its id is never kept and its emergency is ended. For example, with
                    // three entries where the second lacks command, ids ends up with two ids.
                    val command = json.getString("command")
                    val author = ChannelUser.create(
                        json.optString("author"),
                        json.optString("author_full_name"),
                            0, 0,
                        null, null
                    )
                    val channel = owner.currentContact
                    // Commands are matched ignoring case; any other command is not acted on, but
                    // its id is still kept.
                    if (command.equals("send_location", true)) {
                        EmergencyManager.getClientSession(owner).processMessageJson(json, channel, author, true)
                    } else if (command.equals("emergency_start", true)) {
                        owner.handleRemoteStart(json, channel, author)
                    }
                    ids.add(json.optString("emergency_id"))
                } catch (ex: Throwable) {
                    ServiceLocator.getFileStore().logError("(EMERGENCY) Error parsing active emergency", ex)
                }
            }
        }
        // This runs even when the list is null, and then ids is empty.
        EmergencyManager.endEmergenciesNotIn(owner, ids)
    }
}
