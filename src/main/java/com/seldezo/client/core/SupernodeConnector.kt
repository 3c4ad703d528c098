/*
 * Finds and connects to a supernode for the session. refreshNodes loads the profile's configured
 * nodes (shuffled and trimmed) and the saved fallback servers. connect makes sure a fallback list
 * exists, building one with FindNearestRequest against configured nodes when needed, optionally
 * kicks old locations, then tries fallback nodes across their port variants with
 * SnSubscribeRequest until one gives a session. The chosen node, session id, verifier and flags
 * stay as state that cancelKick and updateStatus read. Both node lists are guarded by
 * synchronized(this). A TriggerList lets callers abort blocking requests through cancel runnables
 * registered around each run.
 */
package com.seldezo.client.core

import android.os.SystemClock
import app.collections.ItemList
import app.collections.TriggerList
import app.codec.Verifier
import app.contacts.ContactItem
import com.seldezo.client.core.AppLog
import app.transport.ConnectionQualityMonitor
import app.transport.ServerAddress
import app.transport.SupernodeClient
import com.seldezo.client.core.events.ProtocolException
import com.seldezo.platform.AppGlobals
import com.seldezo.platform.MediaUtils
import com.seldezo.platform.ObjectList
import com.seldezo.platform.TimeUtils

class SupernodeConnector(
    private val client: ClientSession,
    private var listener: ConnectionQualityMonitor?
) {

    /**
     * Port numbers from the active profile. buildNodeList uses them as alternative ports for a
     * host.
     */
    private var flags: IntArray? = null
    /**
     * Session flags from the last successful subscribe. They are zeroed before each connection
     * attempt, so hasFlag1 and hasFlag8 are false until one succeeds.
     */
    private var stateFlags = 0L
    /**
     * Configured nodes that are asked for their nearest supernodes. connect drops a host from here
     * when it gives no list.
     */
    private val connectedNodes = ObjectList()
    /**
     * Candidate supernodes to subscribe to. connect tries the head first and removes any head that
     * fails.
     */
    private val fallbackNodes = ObjectList()
    private var currentNode: ServerAddress? = null

    /**
     * The supernode name returned by the successful subscribe. It is empty before and during
     * connect.
     */
    var sessionId: String = ""
        private set

    var isTls: Boolean = false
        private set

    var sessionInfo: Verifier? = null
        private set

    /**
     * Returns a new ServerAddress built from the head entry, or null when the list is empty.
     */
    private fun peekFallbackNode(): ServerAddress? = synchronized(this) {
        (fallbackNodes.takeIf { it.size > 0 }?.get(0) as ServerAddress?)?.let { ServerAddress(it) }
    }

    private fun peekConnectedNode(): ServerAddress? = synchronized(this) {
        connectedNodes.takeIf { it.size > 0 }?.let { ServerAddress(it.get(0) as ServerAddress?) }
    }

    /**
     * Always builds a new address, even when no node is set, adding the TLS flag and the profile's
     * numeric-address setting.
     */
    fun getCurrentNode(): ServerAddress =
        ServerAddress(currentNode, isTls, client.getActiveProfile().getNumericAddress())

    val hasFlag8: Boolean
        get() = (stateFlags and 8L) != 0L

    val hasFlag1: Boolean
        get() = (stateFlags and 1L) != 0L

    fun refreshNodes() {
        synchronized(this) {
            val nodes = client.getActiveProfile().getNodes()
            flags = client.getActiveProfile().getFlags()
            connectedNodes.reset()
            fallbackNodes.reset()
            val n = connectedNodes.size
            if (nodes != null) {
                for (node in nodes) {
                    connectedNodes.add(ServerAddress(node))
                }
                if (nodes.size > 1) {
                    // Shuffle the configured nodes
                    var prev = 0
                    for (i in 0 until (nodes.size - 1)) {
                        // Each pass picks index = code mod size and swaps position n with n +
                        // index. Index 0 and a repeat of the previous index are skipped, so fewer
                        // than size - 1 swaps may happen. With 3 nodes and codes 4 then 5, the
                        // first pass swaps positions 0 and 1 and the second swaps positions 0 and
                        // 2.
                        var index = ServiceLocator.getSettings().nextRequestCode() % nodes.size
                        if (index == 0 || prev == index) continue
                        val reserved = connectedNodes.get(n) as ServerAddress
                        connectedNodes[n] = connectedNodes[n + index]
                        connectedNodes[n + index] = reserved
                        prev = index
                    }
                }
                // Keeps at most two entries beyond the size measured right after reset.
                while (connectedNodes.size > n + 2) connectedNodes.removeAt(connectedNodes.size - 1)
            }
            val serversConfig = NetworkConfig.getServers()
            // Saved servers are added after the configured nodes are loaded. They become the
            // fallback candidates.
            if (serversConfig != null) for (node in serversConfig) fallbackNodes.add(ServerAddress(node))
        }
    }

    /**
     * Removes every entry that is sameAs the node. The index moves on only when nothing was
     * removed, so matches next to each other are not skipped.
     */
    private fun removeFallbackNode(node: ServerAddress?) {
        if (node == null) return
        synchronized(this) {
            var n = 0
            while (n < fallbackNodes.size) {
                if ((fallbackNodes.get(n) as ServerAddress).sameAs(node)) {
                    fallbackNodes.removeAt(n)
                } else ++n
            }
        }
    }

    /**
     * Uses matchesHost, so every entry for that host is dropped whatever its port.
     */
    private fun removeConnectedNode(node: ServerAddress?) {
        if (node == null) return
        synchronized(this) {
            var n= 0
            while (n < connectedNodes.size) {
                if ((connectedNodes.get(n) as ServerAddress).matchesHost(node)) {
                    connectedNodes.removeAt(n)
                } else ++n
            }
        }
    }

    fun setCurrentNode(node: ServerAddress?) {
        currentNode = node
    }

    /**
     * Sends the unsubscribe synchronously, and only while a current node is set.
     */
    fun cancelKick(accessToken: String?, channel: String?) {
        if (currentNode != null)
            UnsubscribeRequest(client, accessToken, channel).run()
    }

    /**
     * Replaces the fallback list. Entries that are not ServerAddress are skipped, and a null or
     * empty list leaves it empty.
     */
    fun setFallbackNodes(nodes: ItemList?) {
        synchronized(this) {
            fallbackNodes.reset()
            if (nodes == null || nodes.size <= 0) return
            var n = 0
            while (n < nodes.size) {
                val node = nodes[n]
                if (node is ServerAddress) fallbackNodes.add(node)
                ++n
            }
        }
    }

    /**
     * Returns null without a host. Otherwise the node's own valid port comes first, then every
     * flags port that differs from it. With port 443 and flags [80, 443, 8080] the result is 443,
     * 80, 8080. With port 5000 not in flags, only 5000 is returned. With an invalid port, all
     * flags ports are used.
     */
    private fun buildNodeList(currentNode: ServerAddress?): ItemList? {
        if (currentNode == null || !currentNode.hasHost()) return null
        val nodes = ObjectList()
        val copy = ServerAddress(currentNode)
        var i = 0
        if (copy.hasValidPort()) {
            i = copy.port
            nodes.add(ServerAddress(copy))
        }
        synchronized(this) {
            val currentFlags = flags
            if (currentFlags != null) {
                if (i != 0) {
                    var flag = false
                    for (index in currentFlags.indices) {
                        if (i == currentFlags[index]) {
                            flag = true
                            break
                        }
                    }
                    if (!flag) return@synchronized nodes
                }
                for (j in currentFlags) {
                    if (j != i) {
                        copy.setPort(j)
                        nodes.add(ServerAddress(copy))
                    }
                }
            }
        }
        return nodes
    }

    fun kick(contactName: String?, channel: String?) =
        kick(contactName, channel, null)

    /**
     * Looks up old locations through the current node and kicks those that qualify. A cancel
     * triggered during the lookup or the kick ends it quietly. Without a cancel list the kick runs
     * asynchronously, and with one it runs synchronously with its cancel registered.
     */
    private fun kick(contact: String?, channel: String?, cancel: TriggerList?) {
        val node = getCurrentNode()
        Logger.logInfo("(SN) Starting a kick through [${node.describe(true)}]")
        val contacts = client.copyContactList()
        val lookup = LocationLookup(client, contact, false, node)
        val startTime = TimeUtils.getElapsedMillis()
        var cancelRunnable: Runnable? = null
        if (cancel != null) {
            cancelRunnable = Runnable { lookup.cancel() }
            cancel.addRunnable(cancelRunnable)
        }
        lookup.run()
        if (cancel != null) {
            cancel.removeRunnable(cancelRunnable)
            if (cancel.isTriggered()) return
        }
        val locations = lookup.getLocations()
        val d = SystemClock.elapsedRealtime() - startTime
        if (locations == null || locations.empty()) {
            val errorText = lookup.getError()
            Logger.logWarning("(SN) Extracting of old locations failed in $d ms ($errorText)")
            return
        }
        Logger.logInfo("(SN) Extracting of old locations took $d ms")
        // Keep only locations with priority above 10 that are not in the current list
        var n = 0
        while (n < locations.size) {
            val location = locations[n] as ServerAddress
            var flag = false
            if (location.priority > 10) {
                flag = true
                var k = 0
                while (k < contacts.size) {
                    if (location.sameAs(contacts[k] as ServerAddress)) {
                        flag = false
                        break
                    }
                    ++k
                }
            }
            // A rejected location is removed without advancing n, so the entry that moves into its
            // place is checked next.
            if (!flag) locations.removeAt(n) else ++n
        }
        if (locations.empty()) {
            AppLog.logEntry("(SN) Skipping a kick", "entry", "(SN) Skipping a kick")
            return
        }
        val s = SystemClock.elapsedRealtime()
        AppGlobals.getFileStore().logEntry("(SN) Performing a kick")
        val kickRequest = SupernodeKickRequest(client, contact, channel, locations, getCurrentNode())
        if (cancel == null) {
            kickRequest.runAsync(null as Dispatcher?, Runnable { Logger.logInfo("(SN) Kicking took ${(TimeUtils.getElapsedMillis() - s)} ms") })
        } else {
            val kickCancelRunnable = Runnable { kickRequest.cancel() }
            cancel.addRunnable(kickCancelRunnable)
            kickRequest.run()
            cancel.removeRunnable(kickCancelRunnable)
            if (!cancel.isTriggered()) Logger.logInfo("(SN) Sync kicking took ${SystemClock.elapsedRealtime()-s} ms")
        }
    }

    /** The channel (account key) the last connect signed into; the supernode client's callbacks ask for it. */
    var channelName: String? = null
        private set

    /**
     * First makes sure the fallback list has a valid head. If not, it asks configured nodes for
     * nearest supernodes. It then optionally kicks, and finally subscribes. Failure in the first
     * phase throws code 9. Failure in the subscribe phase throws the last request's error code.
     */
    fun connect(withKick: Boolean, userName: String?, channel: String?, isTlsEnabled: Boolean, cancel: TriggerList?) {
        isTls = isTlsEnabled
        channelName = channel
        Logger.logInfo("Sign into sn with tls ${if (isTlsEnabled) "enabled" else "disabled"}")
        var newNode: ServerAddress?
        newNode = synchronized(this) {
            if (fallbackNodes.empty()) null else fallbackNodes.get(0) as ServerAddress?
        }
        if (newNode == null || !newNode.isValid()) {
            var nodeListForConnectedNode: ItemList? = null
            do {
                if (nodeListForConnectedNode != null) break
                if (cancel != null && cancel.isTriggered()) break
                val peekedNode = peekConnectedNode() ?: break
                val newNodeList = buildNodeList(peekedNode)
                if (newNodeList != null) {
                    var j = 0
                    // Port variants of the peeked host are tried in turn. Any non-null result,
                    // even an empty list, ends the search.
                    while (j < newNodeList.size && nodeListForConnectedNode == null) {
                        if (cancel != null && cancel.isTriggered()) break
                        val connectedNode = newNodeList[j] as ServerAddress?
                        if (connectedNode != null) {
                            val findNearestRequest = FindNearestRequest(client, connectedNode, userName, channel)
                            val startTime = TimeUtils.getElapsedMillis()
                            findNearestRequest.run()
                            nodeListForConnectedNode = findNearestRequest.getLocations()
                            if (nodeListForConnectedNode != null && nodeListForConnectedNode.size > 0) {
                                val connectedNodeFormatted =
                                    connectedNode.describe(false)
                                val elapsedTime = SystemClock.elapsedRealtime() - startTime
                                Logger.logInfo("(SN) Received a list of nearest supernodes from [${connectedNodeFormatted}] for ${elapsedTime} ms")
                            } else {
                                val connectedNodeFormatted =
                                    connectedNode.describe(false)
                                val elapsedTime = SystemClock.elapsedRealtime() - startTime
                                Logger.logInfo("(SN) Failed to receive a list of nearest supernodes from [${connectedNodeFormatted}] for ${elapsedTime} ms")
                            }
                        }
                        ++j
                    }
                }
                // continue goes back to the loop's top. There a found list or a triggered cancel
                // breaks out, so only a plain failure drops the peeked host and moves to the next
                // configured node.
                if (nodeListForConnectedNode != null) continue
                if (cancel != null && cancel.isTriggered()) continue
                removeConnectedNode(peekedNode)
            } while (true)
            if (nodeListForConnectedNode != null && !nodeListForConnectedNode.empty()) {
                newNode = nodeListForConnectedNode[0] as ServerAddress?
            }
            // Whatever was found, possibly null or empty, is saved to NetworkConfig and becomes
            // the fallback list.
            NetworkConfig.setServers(nodeListForConnectedNode)
            setFallbackNodes(nodeListForConnectedNode)
        }
        if (cancel != null && cancel.isTriggered() || newNode == null || !newNode.isValid()) throw ProtocolException(
            9, "can't find nearest supernodes"
        )
        // The chosen node is set only so that kick's getCurrentNode targets it. All session state
        // is cleared again before subscribing, so a failed connect leaves no current node.
        currentNode = newNode
        sessionId = ""
        sessionInfo = null
        if (withKick) {
            kick(userName, channel, cancel)
        }
        currentNode = null
        sessionId = ""
        sessionInfo = null
        stateFlags = 0L
        val contacts = client.copyContactList()
        // -1 means connected
        var error = 10
        // Each pass peeks the fallback head and tries its port variants. After a failed head it is
        // removed and the next head is tried. A triggered cancel ends the loop without removing
        // the head.
        outer@ do {
            if (cancel != null && cancel.isTriggered()) break
            val node = peekFallbackNode() ?: break
            val nodesForRequest = buildNodeList(node)
            if (nodesForRequest != null) {
                var reqNode = 0
                while (reqNode < nodesForRequest.size) {
                    if (cancel != null && cancel.isTriggered()) break
                    val snAddr = nodesForRequest[reqNode] as ServerAddress?
                    if (snAddr != null && (cancel == null || !cancel.isTriggered())) {
                        val startTime = TimeUtils.getElapsedMillis()
                        val request = SnSubscribeRequest(
                            client,
                            ServerAddress(snAddr, isTlsEnabled, client.getActiveProfile().getNumericAddress()),
                            userName,
                            channel,
                            contacts
                        )
                        var runnable: Runnable? = null
                        if (cancel != null) {
                            runnable = Runnable { request.cancel() }
                            cancel.addRunnable(runnable)
                        }
                        Logger.logInfo("(SN) Connecting to sn at [$snAddr]")
                        request.run()
                        if (cancel != null) cancel.removeRunnable(runnable)
                        if (cancel == null || !cancel.isTriggered()) {
                            val contactList = request.getLocations()
                            val sessionId = request.getSnName()
                            val sessionInfo = request.getPublicKey()
                            // Success needs a nonempty supernode name, a nonempty location list
                            // and a public key. Only then is session state stored and the
                            // supernode client started.
                            if (!MediaUtils.isEmpty(sessionId) && contactList != null && !contactList.empty() && sessionInfo != null) {
                                listener?.pause()
                                this.sessionId = sessionId!!
                                currentNode = snAddr
                                this.sessionInfo = sessionInfo
                                stateFlags = request.getSessionFlags()
                                val maxPacketSize = request.getMaxPacketSize()
                                AppGlobals.getTimeSource().setMaxPacketSize(maxPacketSize)
                                client.setContactList(contactList)
                                client.setMediaKey(request.getMediaKey())
                                client.setOfflineDuration(request.getOfflineDelay())
                                val timeOfSessionEstablishment = request.getTimestamp()
                                // The server time is set only when the subscribe reported a
                                // positive timestamp.
                                if (timeOfSessionEstablishment > 0L) TimeUtils.setServerTime(
                                    timeOfSessionEstablishment
                                )
                                SupernodeClient.getInstance().start(ClientCallbacks(client, null), sessionId, userName, channel, client.getDeviceId())
                                SupernodeClient.getInstance().setRelayAddress(request.getStream())
                                val fRef = SystemClock.elapsedRealtime() - startTime
                                Logger.logInfo("(SN) Connected to sn $sessionId at [$snAddr] in $fRef ms${if (isTlsEnabled) " using TLS" else ""}")
                                error = -1
                            } else {
                                val errLog = "(SN) Failed to connect to sn at [" + snAddr + "] for " + (SystemClock.elapsedRealtime() - startTime) + " ms" + if (isTlsEnabled) " using TLS" else ""
                                Logger.logWarning(errLog)
                                // Each failure overwrites the error, so the thrown code comes from
                                // the last attempt.
                                error = request.getErrorCode()
                            }
                        } else {
                            error = 10
                        }
                    } else {
                        error = 10
                    }
                    // break@outer leaves both loops at once, so the successful head stays in the
                    // fallback list.
                    if (error == -1) break@outer
                    ++reqNode
                }
            }
            if (cancel != null && cancel.isTriggered()) continue
            removeFallbackNode(node)
        } while (true)
        // On failure the saved servers in NetworkConfig are cleared before the exception is
        // thrown.
        if (error != -1 || this.currentNode == null || !this.currentNode!!.isValid()) {
            NetworkConfig.setServers(null)
            throw ProtocolException(error, "can't connect to a supernode")
        }
    }

    /**
     * With no valid current node, or with onDone already triggered, cancel is dispatched at once.
     * Otherwise the status request runs asynchronously. On completion it unregisters its cancel
     * runnable and runs contacts if the request is done, or cancel if it is not.
     */
    fun updateStatus(
        callSign: Int,
        hostname: String?,
        dispatcher: Dispatcher?,
        contacts: Runnable?,
        cancel: Runnable?,
        onDone: TriggerList?
    ) {
        if (currentNode == null || !currentNode!!.isValid() || onDone != null && onDone.isTriggered()) {
            Dispatcher.dispatch(cancel, dispatcher)
        } else {
            val statusRequest = StatusUpdateRequest(
                client,
                callSign,
                hostname,
                AppGlobals.getEventLog()
            )
            var cancelRunnable: Runnable? = null
            if (onDone != null) {
                cancelRunnable = Runnable { statusRequest.cancel() }
                onDone.addRunnable(cancelRunnable)
            }
            val status = ContactItem.statusName(callSign)
            val logStr = "(SN) Update status to $status, cr ${client.getStatusCode()}, ts ${statusRequest.getProfileTs()}"
            Logger.logInfo(logStr)
            val onComplete = Runnable {
                onDone?.let { it.removeRunnable(cancelRunnable) }
                if (statusRequest.isDone) {
                    contacts?.run()
                } else {
                    val errText = statusRequest.getErrorText()
                    Logger.logWarning("Status update failed ($errText)")
                    cancel?.run()
                }
            }
            statusRequest.runAsync(dispatcher, onComplete)
        }
    }
}
