/*
 * Requests the list of dispatch calls for one channel through the request loop and hands the reply
 * to DispatchCallParser. The constructor queues one packet aimed at the channel's main message
 * target. buildRequest then signs a fixed get_calls body for that packet, and onResponse parses
 * the calls array and marks the loop done. Send and read failures are logged before the base class
 * handles them.
 */
package com.seldezo.client.core.dispatch

import app.contacts.Channel
import app.transport.MessageBuilder
import app.transport.Transport
import app.collections.StringHelper
import com.seldezo.client.core.ClientSession
import com.seldezo.client.core.Packet
import com.seldezo.client.core.RequestLoop
import com.seldezo.platform.ServiceLocator
import org.json.JSONObject

class DispatchCallsTask(
    private val channel: Channel,
    client: ClientSession
) : RequestLoop(client) {

    /**
     * Built once per task, since the request body is the same on every attempt.
     */
    private val getCallsRequest: ByteArray =
        StringHelper.toUtf8("{\"command\":\"get_calls\"}")

    init {
        val url = channel.getMainMessage()
        val req = Packet().apply { target = url }
        // The packet is queued even when the target is null; only the log line differs between the
        // two cases.
        requests.add(req)
        if (url != null) {
            ServiceLocator.getFileStore().logInfo("(DISPATCH) Sending request to load dispatch calls to $channel")
        } else {
            ServiceLocator.getFileStore().logWarning("(DISPATCH) Can't request dispatch calls for offline $channel")
        }
    }

    override fun timeoutMillis() = 5000

    override fun onPending(context: Packet) { }

    override fun createConnection(packet: Packet?): Transport = createUdpConnection(1)

    override fun buildRequest(conn: Packet?): ByteArray? {
        if (conn == null) {
            return null
        }
        val c = conn.connection ?: return null
        // Without this group info the request cannot be signed, so nothing is built and null is
        // returned.
        val key = channel.getGroupInfo()
        if (key == null) {
            ServiceLocator.getFileStore().logInfo("(DISPATCH) Failed to request dispatch calls for $channel (${conn.target}, no public key)")
            return null
        }
        return MessageBuilder.buildSignedPacket(
            false,
            getCallsRequest,
            hostName,
            c.sessionId,
            c.endpoint,
            accountName,
            _client.getCurrentUsername(),
            null,
            null,
            null,
            key,
            false)
    }

    override fun onReadError(context: Packet) {
        ServiceLocator.getFileStore().logInfo("(DISPATCH) Failed to read dispatch call response for $channel")
        super.onReadError(context)
    }

    override fun onSendError(context: Packet) {
        ServiceLocator.getFileStore().logInfo("(DISPATCH) Failed to send dispatch call request for $channel")
        super.onSendError(context)
    }

    override fun onResponse(context: Packet?) {
        // When there is no response or no body, done stays unset.
        val resp = context?.response?.bodyString ?: return
        val root = JSONObject(resp)
        val calls = root.optJSONArray("calls")
        // optJSONArray yields null when the reply has no calls array, and that null is passed on
        // to the parser.
        DispatchCallParser().updateCalls(channel, calls)
        done = true
    }
}
