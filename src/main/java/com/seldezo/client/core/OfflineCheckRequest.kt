/*
 * Asks the server over UDP for pending offline messages, including channel alerts, with one packet
 * built from the fixed offline_get command. An empty error field in the JSON reply counts as
 * success and is logged to the file store. Failures go through recordError. When extendTimeout is
 * set, the timeout can grow with the number of contacts.
 */
package com.seldezo.client.core

import app.collections.StringHelper
import app.transport.MessageBuilder
import app.transport.Transport
import com.seldezo.platform.AppGlobals
import com.seldezo.platform.MediaUtils
import org.json.JSONObject

open class OfflineCheckRequest(client: ClientSession?, private var extendTimeout: Boolean) : RequestLoop(client) {
    /**
     * Holds the first error only. recordError drops later ones, so the single warning names the
     * earliest cause.
     */
    private var lastError: String? = null
    private var offlineCommand: ByteArray = StringHelper.toUtf8("{\"command\":\"offline_get\",\"channel_alerts\":true}")

    init {
        // Queues the one Packet with target set to null.
        Packet().apply {
            target = null
            requests.add(this)
        }
    }

    private fun recordError(error: String) {
        if (MediaUtils.isEmpty(lastError)) {
            lastError = error
            Logger.logWarning("Failed to check offline messages ($lastError)")
        }
    }

    override fun createConnection(context: Packet): Transport? = createUdpConnection(0)

    override fun buildRequest(context: Packet?): ByteArray? {
        var request: ByteArray? = null
        // A null context returns null without recording an error, unlike a missing connection.
        if (context != null) {
            context.connection?.let { connection ->
                request = MessageBuilder.buildOfflinePacket(
                    false,
                    offlineCommand,
                    hostName,
                    connection.sessionId,
                    connection.endpoint,
                    !_client.supernodes.isTls,
                    accountName,
                    null, null, null, null,
                    null, null,
                    false
                )
            } ?: run {
                recordError("Can't create connection")
            }
        }
        return request
    }

    /**
     * Example: 300 contacts give 9000 ms, which exceeds 5000, so 9000 is logged and used. 100
     * contacts give 3000, and max raises that to 5000.
     */
    override fun timeoutMillis(): Int = if (!extendTimeout) {
        5000
    } else {
        Math.max(
            5000,
            _client.contactStore.getContactCount() * 30
        ).also {
            if (it > 5000) {
                Logger.logInfo("Extending offline message check timeout to $it ms")
            }
        }
    }

    override fun onResponse(context: Packet) {
        val response = context.response
        // Only a response of type 0 is parsed; anything else is recorded with its body, or an
        // empty string when there is none.
        if (response != null && response.type == 0) {
            try {
                val message = JSONObject(response.bodyString).optString("error", "")
                if (message.isEmpty()) {
                    AppGlobals.getFileStore().logEntry("Check offline succeeded")
                } else {
                    recordError(message)
                }
            } catch (ignored: Throwable) {
                // A body that is not JSON sets done as well as finished. An error field in valid
                // JSON sets only finished.
                done = true
                recordError("invalid json [${response.bodyString}]")
            }
        } else {
            recordError("invalid response [${if (response != null) response.bodyString else ""}]")
        }
        // Set on every response path.
        finished = true
    }

    override fun onReadError(context: Packet) {
        // Both error handlers set done, record the error, then defer to the base class.
        done = true
        recordError("failed to receive response")
        super.onReadError(context)
    }

    override fun onSendError(context: Packet) {
        done = true
        recordError("failed to send request")
        super.onSendError(context)
    }
}
