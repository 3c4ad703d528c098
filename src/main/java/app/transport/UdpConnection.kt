/*
 * Adapts SupernodeClient messaging to the BaseTransport contract. connect or connectAll records
 * the target addresses and a session id. send and receive start asynchronous operations on the
 * SupernodeClient singleton, and the callbacks (onFrame, onFailure, onConnect, onState,
 * onProgress) report back by setting the read or send status and clearing busy. Received frames
 * and parsers wait in pendingQueue until receive() hands them out one at a time. All state changes
 * happen under this object's monitor, and that lock is reentrant, so a callback fired on the
 * calling thread inside sendMessage or addReceiver runs immediately. The statuses use -1 after a
 * reset, 0 when done, 1 while in flight and 3 after a refused dispatch.
 */
package app.transport

import app.base.transport.ConnectionUdp
import app.collections.ItemList
import com.seldezo.platform.ObjectList
import com.seldezo.platform.ServiceLocator
import com.seldezo.platform.TimeUtils

open class UdpConnection : BaseTransport(), ConnectionListener {

    // BaseTransport's state under the names this class uses (its timeouts read the start times).
    private var readStatus: Int
        get() = receiveState
        set(value) { receiveState = value }
    private var sendStatus: Int
        get() = sendState
        set(value) { sendState = value }
    private var busy: Boolean
        get() = sending
        set(value) { sending = value }
    // Under another JVM name: Transport already has getLastError().
    @get:JvmName("lastErrorText")
    private var lastError: String?
        get() = statusText
        set(value) { statusText = value }
    private var lastSendTime: Long
        get() = sendStart
        set(value) { sendStart = value }
    private var lastReadTime: Long
        get() = receiveStart
        set(value) { receiveStart = value }

    /** Link mode (ConnectionUdp.Mode) handed to SupernodeClient with each send and read. */
    private var peerId = ConnectionUdp.Mode.DEFAULT

    /**
     * Takes effect on the next send or receive; operations already dispatched keep the mode they
     * were given.
     */
    open fun setMode(mode: Int) {
        peerId = mode
    }

    /**
     * Set only by getEndpointId(); connect, connectAll and resetState clear it, and send() refuses
     * while it is null.
     */
    private var endpointId: String? = null

    /**
     * Addresses handed to sendMessage. A null value means there is no explicit address, and
     * toString shows it as <supernode>. An empty array comes from connectAll with an empty list.
     */
    private var entries: Array<ServerAddress>? = null

    /**
     * Taken from the client's device id on connect, or from the caller in reconnect. It identifies
     * this link in sendMessage, addReceiver, removeSend and clearSendState.
     */
    private var sessionId: String? = null

    /**
     * Created by the first callback that queues something. It holds ByteBuffer frames and
     * ProtocolParser results in arrival order, and receive() takes them from index 0.
     */
    private var pendingQueue: ItemList? = null

    /**
     * Set by connect/connectAll and cleared only by resetState; a second connect while this is
     * true returns 3.
     */
    private var connected = false

    /**
     * Passed unchanged to every sendMessage call.
     */
    private var retryCount = 0

    /**
     * Returns the object to its pre-connect state. The chained assignments set both statuses to
     * -1, connected and busy to false, and both ids to null. Dropping the queue discards any items
     * not yet read.
     */
    private fun resetState()
    {
        readStatus = -1
        sendStatus = readStatus
        entries = null
        connected = false
        busy = connected
        sessionId = null
        endpointId = sessionId
        pendingQueue = null
    }

    /**
     * Read-success callback. It queues the frame when one is present, and in either case marks the
     * read done (0) and clears busy so receive() can start another.
     */
    override fun onFrame(frame: ByteBuffer?) {
        synchronized(this) {
            var pending = pendingQueue
            if (frame != null) {
                if (pending == null) {
                    pending = ObjectList()
                    pendingQueue = pending
                }

                pending.add(frame)
            }

            readStatus = 0
            busy = false
            fail()
        }
    }

    /**
     * Same as onFrame, but it queues a parsed message, which receive() later copies into the
     * caller's parser with copyFrom.
     */
    override fun onFailure(parser: ProtocolParser?) {
        synchronized(this) {
            var pending = pendingQueue
            if (parser != null) {
                if (pending == null) {
                    pending = ObjectList()
                    pendingQueue = pending
                }

                pending.add(parser)
            }

            this.readStatus = 0
            this.busy = false
            this.fail()
        }
    }

    /**
     * Stores the reported value as the read status and the error text for getStatus(). Unless the
     * value is 0, isIdle() then stays false.
     */
    override fun onProgress(progress: Int) {
        synchronized(this) {
            readStatus = progress
            busy = false
            lastError = "server reported a read error " + readStatus
            fail()
        }
    }

    /**
     * Send completion: status 0 and busy cleared, so the next send() is accepted.
     */
    override fun onConnect() {
        synchronized(this) {
            sendStatus = 0
            busy = false
            fail()
        }
    }

    /**
     * Send-failure report: the given status replaces sendStatus and the text becomes getStatus().
     */
    override fun onState(status: Int) {
        synchronized(this) {
            sendStatus = status
            busy = false
            lastError = "server reported a send error $sendStatus"
            fail()
        }
    }

    /**
     * Refreshes endpointId from the client's current device id on every call. Because connect
     * clears it, send() works only after this has run since the last connect.
     */
    override fun getEndpointId(): String? {
        synchronized(this) {
            endpointId = SupernodeClient.getInstance().hexDeviceId
            return endpointId
        }
    }

    /**
     * A status of 1 means a send or read is in flight, so the client's pending send for this
     * session is removed before the state is cleared.
     */
    override fun disconnect() {
        synchronized(this) {
            if (1 == this.sendStatus || 1 == this.readStatus) {
                SupernodeClient.getInstance().removeSend(this.sessionId)
            }

            resetState()
        }
    }

    override fun isConnected(): Boolean {
        return connected
    }

    /**
     * Gets the current endpoint ID.
     * Returns null when there are no entries.
     */
    override fun getEndpoint(): String? {
        val entries = this.entries
        // Example: after connect(null), entries is null, so this returns null even after
        // getEndpointId() has filled endpointId.
        return if (entries != null && entries.size > 0) endpointId else null
    }

    override fun isIdle(): Boolean {
        synchronized(this) {
            // Idle requires a finished read (0, not the -1 left by a reset) and an empty queue.
            return readStatus == 0 && (pendingQueue == null || pendingQueue!!.size == 0)
        }
    }

    override fun getSessionId(): String? {
        return this.sessionId
    }

    open fun getEntryCount(): Int {
        return if (entries == null) 0 else entries!!.size
    }

    /**
     * Example: entries a and b give "UDP connection to a; b"; connect(null) gives "UDP connection
     * to <supernode>".
     */
    override fun toString(): String {
        val entries = this.entries
        val sb = StringBuilder("UDP connection to")
        if (entries == null) {
            sb.append(" <supernode>")
        } else if (entries.size < 1) {
            sb.append(" <empty>")
        } else {
            var i = 0
            while (i < entries.size) {
                sb.append(if (i == 0) " " else "; ")
                sb.append(entries[i].toString())
                i += 1
            }
        }
        return sb.toString()
    }

    override fun isReliable(): Boolean {
        return false
    }

    open fun setRetryCount(count: Int) {
        retryCount = count
    }

    /**
     * Same as disconnect(), except that in-flight state is dropped with clearSendState rather than
     * removeSend.
     */
    override fun close() {
        synchronized(this) {
            if (1 == sendStatus || 1 == readStatus) {
                SupernodeClient.getInstance().clearSendState(sessionId)
            }
            resetState()
        }
    }

    /**
     * Returns 3 if already connected, otherwise 0. A null address leaves entries null, and
     * endpointId stays null until getEndpointId() is called.
     */
    override fun connect(address: ServerAddress?): Int {
        synchronized(this) {
            if (connected) {
                ServiceLocator.fileStore.logError(
                    "ConnectionUDP.connect: already connected",
                    null
                )
                return 3
            }
            entries = if (address == null) null else arrayOf<ServerAddress>(address)
            sessionId = SupernodeClient.getInstance().hexDeviceId
            endpointId = null
            connected = true
            return 0
        }
    }

    override fun send(bytes: ByteArray?): Int {
        // Null or empty payloads are rejected with -1 before the lock is taken.
        if (bytes == null || bytes.size < 1) {
            return -1
        }
        synchronized(this) {
            if (endpointId == null) {
                lastError = "disconnected"
                ServiceLocator.fileStore.logError("ConnectionUDP.send: disconnected", null)
                return 2
            }
            // busy is shared with receive(), so a pending read also blocks a send.
            if (busy) {
                ServiceLocator.fileStore.logError("ConnectionUDP.send: busy", null)
                lastError = "busy"
                return 3
            }
            // Set before the call so that a callback arriving during sendMessage finds the send in
            // flight and can clear it.
            sendStatus = 1
            busy = true
            if (!SupernodeClient.getInstance().sendMessage(
                    sessionId,
                    endpointId,
                    entries,
                    bytes,
                    this,
                    peerId,
                    retryCount
                )
            ) {
                // Dispatch refused: status 3 and busy cleared, so a retry can start at once.
                sendStatus = 3
                busy = false
                lastError = "server send returned error"
                return 3
            }
            // A return of 1 means in flight; the outcome arrives through onConnect or onState,
            // which set sendStatus.
            lastSendTime = TimeUtils.getElapsedMillis()
            return 1
        }
    }

    /**
     * Hands out one queued item or starts a read. It returns -1 for a null parser, 0 when the
     * parser was filled, 1 while a read is pending, 3 if the client refused the read, and
     * otherwise the current read status.
     */
    override fun receive(parser: ProtocolParser?): Int {
        if (parser == null) {
            lastError = "null parser"
            return -1
        }
        synchronized(this) {
            // With nothing queued, a new read starts unless one is already pending (busy), in
            // which case 1 comes back without a new request.
            if (pendingQueue == null || pendingQueue!!.size < 1) {
                if (busy) {
                    return 1
                }
                readStatus = 1
                busy = true
                if (!SupernodeClient.getInstance().addReceiver(
                        sessionId,
                        this,
                        peerId
                    )
                ) {
                    readStatus = 3
                    busy = false
                    lastError = "server read returned error"
                    return 3
                }
                // If a callback already ran on this thread inside addReceiver, readStatus is no
                // longer 1, and any item it queued is handed out below in the same call.
                if (readStatus == 1) {
                    lastReadTime = TimeUtils.getElapsedMillis()
                    return 1
                }
            }
            // Items are taken from the front, so results come out in the order the callbacks
            // queued them.
            if (pendingQueue != null && pendingQueue!!.size > 0) {
                val res = pendingQueue!!.get(0)
                pendingQueue!!.removeAt(0)
                if (res !is ByteBuffer) {
                    parser.copyFrom(res as ProtocolParser?)
                    return 0
                } else {
                    val buffer = res
                    // A frame with null bytes is dropped, and the current readStatus is returned
                    // instead of 0.
                    if (buffer.bytes != null) {
                        parser.feed(buffer.bytes, buffer.offset, buffer.length)
                        return 0
                    }
                }
            }
            // Reached with an empty queue, for example after onProgress ran synchronously inside
            // addReceiver; that reported value is returned.
            return readStatus
        }
    }

    override fun sendBytes(data: ByteArray?): Int = send(data)

    /**
     * Forwards to receive(): message is filled from the queue, or a read is started.
     */
    override fun sendPacket(message: ProtocolParser?): Int = receive(message)

    /**
     * Resets through disconnect(), so in-flight work is dropped with removeSend rather than
     * clearSendState.
     */
    override fun reset() = disconnect()

    override fun isReady(): Boolean = connected

    override fun getStatus(): String? = lastError

    override fun getRemoteName(): String? = getEndpoint()

    override fun getDescription(): String = toString()

    /**
     * Like connect(), but it targets every address. The list must be non-null and each item a
     * ServerAddress, or the call throws. An empty list gives an empty entries array, which
     * getEndpoint() treats as no endpoint.
     */
    open fun connectAll(addresses: ItemList?): Int {
        synchronized(this) {
            if (connected) {
                ServiceLocator.fileStore.logError(
                    "ConnectionUDP.connect: already connected",
                    null
                )
                return 3
            }
            entries = Array<ServerAddress>(addresses!!.size, { addresses.get(it) as ServerAddress })
            sessionId = SupernodeClient.getInstance().hexDeviceId
            endpointId = null
            connected = true
            return 0
        }
    }

    /**
     * A null sessionId leaves the link reset. Otherwise connect() stores only the first entry, so
     * the full array and the given session id overwrite it afterwards. Example: for [a, b], a goes
     * to connect, then entries becomes [a, b]. disconnect() cleared connected, so connect()
     * succeeds here.
     */
    open fun reconnect(entries: Array<ServerAddress>?, sessionId: String?) {
        synchronized(this) {
            disconnect()
            if (sessionId != null) {
                connect(if (entries == null || entries.size < 1) null else entries[0])
                this.sessionId = sessionId
                this.entries = entries
            }
        }
    }
}
