/*
 * Sends an emergency start or end signal for one channel to each server address among the
 * channel's members, using TCP only. The init block queues one Packet per ServerAddress member and
 * builds the JSON payload once. buildRequest then signs that shared payload for each connection,
 * using the channel's group info and the current user name. Each reply is judged on its own: an
 * empty error field counts as success and sets isSent, and anything else is logged with a reason.
 * Read and send errors are logged here and then passed on to the RequestLoop base handlers.
 */
package com.seldezo.client.core

import app.collections.StringHelper
import app.contacts.Channel
import app.base.transport.ConnectionUdp
import app.transport.MessageBuilder
import app.transport.ServerAddress
import app.transport.Transport
import com.seldezo.platform.MediaUtils
import org.json.JSONObject

class EmergencySender constructor(client: ClientSession, channel: Channel, emergencyId: String, start: Boolean) : RequestLoop(client) {
    private val channel: Channel = channel
    private val start: Boolean = start
    private val emergencyId: String = emergencyId

    /**
     * Payload to API to send signal about emergency for specific channel.
     */
    private var payload: ByteArray? = null
    /**
     * Becomes true once any target answers without an error, and later failures never reset it.
     */
    var isSent = false
        private set
    /**
     * Keeps the error text from the latest reply or failure for the log lines. After a successful
     * reply it holds the empty error string.
     */
    private var errorMessage: String? = null
    override fun createConnection(context: Packet): Transport {
        return createUdpConnection(ConnectionUdp.Mode.TCP_ONLY)
    }

    override fun buildRequest(packet: Packet?): ByteArray? {
        if (packet == null) {
            return null
        }
        val connection = packet.connection
        if (connection != null) {
            // Without group info there is nothing to sign with, so this target gets no request.
            val channelInfo = channel.getGroupInfo()
            if (channelInfo == null) {
                Logger.logInfo("Failed to send " + actionName().toString() + " emergency to " + channel.toString() + " (" + packet.target.toString() + ", no public key)")
                return null
            }
            return MessageBuilder.buildSignedPacket(
                    false,
                    payload,
                    hostName,
                    connection.getSessionId(),
                    connection.getEndpoint(),
                    accountName,
                    _client.getCurrentUsername(),
                    null,
                    null,
                    null,
                    channelInfo,
                    false
            )
        }
        return null
    }

    /**
     * Pending packets need no handling in this class.
     */
    override fun onPending(packet: Packet) {}
    override fun onResponse(packet: Packet) {
        var success = false
        val data = packet.response
        if (data != null && data.type == 0) {
            try {
                val json = JSONObject(data.content)
                val error = json.optString("error", "")
                errorMessage = error
                // optString returns the "" default when the key is absent, so a reply with no
                // error key also counts as success.
                success = error != null && error.length == 0
            } catch (ex: Throwable) {
                errorMessage = "can't parse"
            }
        } else {
            errorMessage = "unrecognized content"
        }
        if (success) {
            isSent = true
            Logger.logInfo("Sent " + actionName().toString() + " emergency to " + channel.toString() + " (" + packet.target.toString() + ")")
        } else {
            Logger.logInfo("Failed to send " + actionName().toString() + " emergency to " + channel.toString() + " (" + packet.target.toString() + ", error: " + errorMessage.toString() + ")")
        }
    }

    override fun onReadError(packet: Packet) {
        errorMessage = "read error"
        Logger.logInfo("Failed to send " + actionName().toString() + " emergency to " + channel.toString() + " (" + packet.target.toString() + ", read error)")
        super.onReadError(packet)
    }

    override fun onSendError(packet: Packet) {
        errorMessage = "send error"
        Logger.logInfo("Failed to send " + actionName().toString() + " emergency to " + channel.toString() + " (" + packet.target.toString() + ", send error)")
        super.onSendError(packet)
    }

    protected override fun timeoutMillis(): Int {
        return 10000
    }

    init {
        // One request per TCP address of the channel
        var packetsCount = 0
        val s = StringBuilder(" [")
        val addresses = channel.getMembers()
        if (addresses != null && addresses.size > 0) {
            val len = addresses.size
            for (index in 0 until len) {
                // Members that are not a ServerAddress are skipped, so they get no packet and no
                // place in the log list.
                val server = addresses[index] as? ServerAddress ?: continue
                val packet = Packet()
                packet.target = server
                requests.add(packet)
                // A comma goes before every address after the first. For example, two servers give
                // " [TCP a, TCP b]".
                if (++packetsCount > 1) {
                    s.append(", ")
                }
                s.append("TCP ").append(packet.target)
            }
        }
        s.append("]")
        if (packetsCount > 0) {
            Logger.logInfo("Sending encrypted " + actionName().toString() + " emergency to " + channel.toString() + s.toString())
        } else {
            Logger.logWarning("Can't send " + actionName().toString() + " emergency to offline " + channel.toString())
        }
        // The payload is built only for a non-empty id. Otherwise it stays null and is passed to
        // buildSignedPacket as null.
        if (!MediaUtils.isEmpty(emergencyId)) {
            val log = StringBuilder()
            // Produces {"command":"emergency_start", "emergency_id":"<id>"}, or emergency_end when
            // start is false.
            log.append("{\"").append("command").append("\":\"").append(if (start) "emergency_start" else "emergency_end").append("\", ").append("\"").append("emergency_id").append("\":\"").append(emergencyId).append("\"").append("}")
            payload = StringHelper.toUtf8(log.toString())
        }
    }

    private fun actionName(): String {
        return if (start) "start" else "end"
    }
}
