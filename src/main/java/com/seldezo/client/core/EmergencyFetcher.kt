/*
 * Fetches the list of emergencies for one channel through a single UDP exchange run by
 * RequestLoop. The init block queues one fresh Packet. Once the loop has a connection for it,
 * buildRequest wraps a JSON get_emergencies command: the packet is sent plain when the supernodes
 * use TLS, and signed with their session info otherwise. onResponse parses the reply. A reported
 * error or a parse failure is kept as status text, while an emergencies array sets isLoaded and
 * finished. Transport errors and responses whose type is not 0 only record a status and set done.
 */
package com.seldezo.client.core

import app.collections.StringHelper
import app.contacts.Channel
import app.base.transport.ConnectionUdp
import app.transport.MessageBuilder
import app.transport.Transport
import com.seldezo.platform.MediaUtils
import org.json.JSONArray
import org.json.JSONObject

class EmergencyFetcher constructor(client: ClientSession, channel: Channel) : RequestLoop(client) {
    private var statusText: String? = null

    /**
     * Indicates whether request info from server was processed successfully.
     */
    var isLoaded = false
        private set

    /**
     * JSON array with loaded info if it's [isLoaded].
     */
    var emergencies: JSONArray? = null
        private set
    private val channel: Channel = channel

    /**
     * Records the failure reason and sets done without finished, so isLoaded stays false.
     */
    private fun setStatus(status: String?) {
        statusText = status
        done = true
    }

    private fun buildPayload(): ByteArray {
        val log = StringBuilder()
        // Produces {"command":"get_emergencies","channel":"<raw channel name>"} as UTF-8 bytes.
        log.append("{\"").append("command").append("\":\"").append("get_emergencies").append("\",\"").append("channel").append("\":\"").append(channel.getRawName()).append("\"").append("}")
        return StringHelper.toUtf8(log.toString())
    }

    override fun createConnection(context: Packet): Transport {
        return createUdpConnection(ConnectionUdp.Mode.DEFAULT)
    }

    override fun buildRequest(packet: Packet?): ByteArray? {
        if (packet == null) {
            return null
        }
        val connection = packet.connection
        if (connection != null) {
            // With TLS the payload goes unsigned. Otherwise a signed packet is built only when
            // session info exists, and null is returned when it doesn't or when the packet has no
            // connection.
            if (_client.supernodes.isTls()) {
                return MessageBuilder.buildPlainPacket(
                        false,
                        buildPayload(),
                        hostName,
                        connection.getSessionId(),
                        connection.getEndpoint(),
                        accountName,
                        null,
                        null,
                        null,
                        null,
                        null,
                        false
                )
            } else {
                val sessionInfo = _client.supernodes.getSessionInfo()
                if (sessionInfo != null) {
                    return MessageBuilder.buildSignedPacket(
                            false,
                            buildPayload(),
                            hostName,
                            connection.getSessionId(),
                            connection.getEndpoint(),
                            accountName,
                            null,
                            null,
                            null,
                            null,
                            sessionInfo,
                            false
                    )
                }
            }
        }
        return null
    }

    override fun onResponse(packet: Packet) {
        val data = packet.response
        // Only type 0 responses are read as JSON, and anything else counts as an unknown response.
        if (data != null && data.type == 0) {
            try {
                val json = JSONObject(data.content)
                val error = json.optString("error", "")
                // A non-empty error string takes priority over any emergencies array in the same
                // reply.
                if (!MediaUtils.isEmpty(error)) {
                    setStatus(error)
                    return
                }
                // getJSONArray throws when the key is missing or not an array, so that case ends
                // in the catch and becomes status text.
                emergencies = json.getJSONArray("emergencies")
                isLoaded = true
                finished = true
            } catch (ex: Throwable) {
                setStatus(ex.toString() + "; ")
            }
        } else {
            statusText = "unknown response"
            done = true
        }
    }

    override fun onConnectError(packet: Packet) {
        statusText = "connect error"
        done = true
    }

    override fun onReadError(packet: Packet) {
        statusText = "read error"
        done = true
    }

    override fun onSendError(packet: Packet) {
        statusText = "send error"
        done = true
    }

    /**
     * Each request waits up to five seconds.
     */
    protected override fun timeoutMillis(): Int {
        return 5000
    }

    init {
        // A single queued Packet makes the whole fetch one request and one response.
        requests.add(Packet())
    }
}
