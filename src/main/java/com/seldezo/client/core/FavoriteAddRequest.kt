/*
 * Sends the favorites change as one UDP packet. buildRequest signs command when the supernodes use
 * TLS and otherwise encrypts it with the session info. onResponse checks the reply's JSON for an
 * error field. Every failure goes through reportFailure. The request ends by setting finished
 * after any response, or done after a read or send error.
 */
package com.seldezo.client.core

import app.collections.StringHelper
import com.seldezo.client.core.AppLog
import app.transport.MessageBuilder
import app.transport.Transport
import com.seldezo.client.core.events.ErrorEvent
import com.seldezo.platform.AppGlobals
import com.seldezo.platform.MediaUtils
import org.json.JSONArray
import org.json.JSONObject

/**
 * One-packet UDP request that adds name to, or removes it from, the "favorites" list. outbound
 * receives the name, the add flag and the raw response body, and only on success. It sends command:
 * buildCommand's add, or the remove of FavoriteRemoveRequest.buildRemoveCommand.
 */
class FavoriteAddRequest(
    client: ClientSession?,
    private val name: String,
    private val add: Boolean,
    private val outbound: ((String, Boolean, String) -> Unit)? = null,
    private val command: ByteArray = buildCommand(name, add)
) : RequestLoop(client) {

    /**
     * Queues a single Packet, the only request this class adds.
     */
    init {
        requests.add(Packet())
    }

    /**
     * Each failure is logged and also posted as an ErrorEvent to the network. The post is skipped
     * when getNetwork returns null.
     */
    private fun reportFailure(message: String) {
        Logger.logWarning("Failed to perform favorite add ($message)")
        AppGlobals.getNetwork()?.onEvent(ErrorEvent(4, 6, message, ""))
    }

    override fun createConnection(context: Packet): Transport = createUdpConnection(0)

    /**
     * Returns null, after reporting, when there is no context or no connection, or, without TLS,
     * no session info to encrypt with.
     */
    override fun buildRequest(context: Packet?): ByteArray? {
        var request: ByteArray? = null
        if (context != null) {
            context.connection?.let {
                // With TLS the command is only signed. Otherwise sessionInfo must be present to
                // encrypt it.
                if (_client.supernodes.isTls) {
                    request = MessageBuilder.buildSignedPacket(
                        false,
                        command,
                        hostName,
                        it.sessionId,
                        it.endpoint,
                        accountName,
                        null, null, null, null, null, false
                    )
                } else {
                    _client.supernodes.sessionInfo?.let { sessionInfo ->
                        request = MessageBuilder.buildEncryptedPacket(
                            false,
                            command,
                            hostName,
                            it.sessionId,
                            it.endpoint,
                            accountName,
                            null, null, null, null,
                            sessionInfo,
                            false
                        )
                    } ?: run {
                        reportFailure("can't encrypt data")
                    }
                }
            } ?: run {
                reportFailure("can't create connection")
            }
        } else {
            reportFailure("can't create packet")
        }
        return request
    }

    override fun onResponse(context: Packet) {
        val response = context.response
        // Only a response of type 0 is read. Any other type, or no response, counts as
        // unrecognized.
        if (response != null && response.type == 0) {
            try {
                // optString gives an empty string when the field is absent, so only a non-empty
                // error means refusal.
                val message = JSONObject(response.bodyString).optString("error", "")
                if (!MediaUtils.isEmpty(message)) {
                    reportFailure(message)
                } else {
                    outbound?.invoke(name, add, response.bodyString)
                }
            } catch (t: Throwable) {
                // A body that is not valid JSON, or an exception thrown by the outbound callback
                // inside the try, ends here. It is reported with the throwable's description.
                reportFailure(AppLog.describe(t, StringBuilder(), "; "))
            }
        } else {
            reportFailure("unrecognized response")
        }
        // Set on every response path, whether it succeeded or failed.
        finished = true
    }

    override fun onReadError(context: Packet) {
        // Unlike onSendError, this does not go on to the base class.
        done = true
        reportFailure("read error")
    }

    override fun onSendError(context: Packet) {
        done = true
        reportFailure("send error")
        super.onSendError(context)
    }

    /**
     * Five seconds.
     */
    override fun timeoutMillis(): Int = 5000

    companion object {
        /**
         * For example, name "ch1" with add true gives
         * {"command":"list_add_items","list":"favorites","items":["ch1"],"add":true} as UTF-8
         * bytes. The keys may come out in any order.
         */
        fun buildCommand(name: String, add: Boolean): ByteArray {
            val command = JSONObject()
                .put("command", "list_add_items")
                .put("list", "favorites")
                .put("items", JSONArray().put(name))
                .put("add", add)
            return StringHelper.toUtf8(command.toString())
        }
    }

}
