/*
 * Sends one username check for id over UDP and reports any failure as a logged warning plus an
 * ErrorEvent. init queues a single Packet, and buildRequest then builds a signed packet when
 * supernodes use TLS, or an encrypted one from sessionInfo otherwise. onResponse hands the body to
 * parser only when the JSON carries no error. Read and send errors set done and report the
 * failure.
 */
package com.seldezo.client.core

import app.transport.MessageBuilder
import app.transport.ProtocolParser
import app.transport.Transport
import com.seldezo.client.core.AppLog
import com.seldezo.client.core.events.ErrorEvent
import com.seldezo.platform.AppGlobals
import com.seldezo.platform.MediaUtils
import org.json.JSONObject

internal class UserCheckRequest(client: ClientSession?, private val id: String, private val name: String,private val ignoreErrors: Boolean, private val parser: ((userName: String, ignoreErrors: Boolean, body: String) -> Unit)? = null)
    : RequestLoop(client) {
        init {
            // Exactly one Packet is queued, so each instance makes a single request.
            requests.add(Packet())
        }

    companion object

    private fun reportFailure(message: String) {
        Logger.logWarning("Failed to perform user check ($message)")
        AppGlobals.network?.onEvent(ErrorEvent(4, 6, message, ""))
    }

    override fun createConnection(context: Packet): Transport {
        return createUdpConnection(0)
    }

    override fun buildRequest(context: Packet?): ByteArray? {
        // This stays null when any step below fails, and each failing step reports its own reason
        // once.
        var request: ByteArray? = null
        context?.let {
            val connection = it.connection
            connection?.let {
                // The TLS path needs no session info, while the other path fails without
                // sessionInfo.
                if (_client.supernodes.isTls) {
                    request = MessageBuilder.buildSignedPacket(false, UsernameCheckRequest.buildPacket(id), hostName, it.sessionId, it.endpoint, accountName, null, null, null, null, null, false)
                } else {
                    var si = _client.supernodes.sessionInfo
                    if (si != null) {
                        request = MessageBuilder.buildEncryptedPacket(false, UsernameCheckRequest.buildPacket(id), hostName, it.sessionId, it.endpoint, accountName, null, null, null, null, si, false)
                    } else {
                        reportFailure("can't encrypt data")
                    }
                }
            } ?: reportFailure("can't create connection")
        } ?: reportFailure("can't create packet")
        return request
    }

    override fun onResponse(context: Packet) {
        var error: String? = null
        val response = context.response

        // A missing response, or one whose type is not 0, counts as a failure.
        if (response == null || response.type != 0) {
            error = "unrecognized response"
        } else {
            try {
                // optString gives "" when the key is absent, so both a missing and an empty error
                // mean success. Exceptions from parsing or from parser are turned into error text.
                error = JSONObject(response.bodyString).optString("error", "")
                if (MediaUtils.isEmpty(error)) {
                    parser?.invoke(name, ignoreErrors, response.bodyString)
                    error = null
                }
            } catch (ex: Throwable) {
                error = AppLog.describeError(ex, StringBuilder(), "; ")
            }
        }

        error?.let { reportFailure(it) }

        // This is set whether the check succeeded or failed.
        finished = true
    }

    override fun onReadError(context: Packet) {
        done = true
        reportFailure("read error")
    }

    override fun onSendError(context: Packet) {
        done = true
        reportFailure("send error")
        super.onSendError(context)
    }

    /**
     * The limit is 5000 ms, which is five seconds.
     */
    override fun timeoutMillis(): Int = 1000 * 5
}
