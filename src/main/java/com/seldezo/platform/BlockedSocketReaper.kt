/*
 * Tracks sockets that are in the middle of a write and closes any that an update finds no longer
 * fresh. TcpConnection.write registers the socket before each chunk and unregisters the returned
 * token after it. The first registration schedules a PowerManagerImpl timer with the reaper as
 * callback, and onUpdate cancels that timer once the list is empty. The list and the timer handle
 * are guarded by the reaper's lock.
 */
package com.seldezo.platform

import app.collections.ProgressCallback
import java.net.Socket
import java.util.LinkedList

internal class BlockedSocketReaper : ProgressCallback {
    private val sockets = LinkedList<TimedSocket>()
    /**
     * -1 means no timer is scheduled, and registerSocket schedules one only in that state.
     */
    private var timerHandle = -1L

    @Synchronized
    fun registerSocket(socket: Socket?): Any? {
        var t: TimedSocket? = null
        if (socket != null) {
            t = TimedSocket(socket)
            sockets.add(t)
            if (timerHandle < 0) timerHandle = PowerManagerImpl.getInstance().schedule(5000, this, "socket pampers")
        }
        return t
    }

    @Synchronized
    override fun onUpdate(timerID: Long) {
        val now = TimeUtils.getElapsedMillis()
        val i = sockets.iterator()
        while (i.hasNext()) {
            val t = i.next()
            // Entries are appended in registration order, so the walk starts at the oldest and
            // stops at the first fresh one without checking newer ones.
            if (t.isFresh(now)) break
            i.remove()
            t.closeSocket()
            ServiceLocator.getFileStore().error("Detected blocked tcp write, killing socket", null)
        }
        if (sockets.isEmpty()) {
            PowerManagerImpl.getInstance().cancel(timerHandle)
            timerHandle = -1
        }
    }

    @Synchronized
    fun unregisterSocket(token: Any?) {
        if (token != null) {
            val i = sockets.iterator()
            while (i.hasNext()) {
                if (i.next() === token) {
                    i.remove()
                    break
                }
            }
        }
    }

    fun closeAll() {
        val toClose: LinkedList<TimedSocket>? = synchronized(this) {
            PowerManagerImpl.getInstance().cancel(timerHandle)
            timerHandle = -1
            if (sockets.isNotEmpty()) {
                // The copy goes to TaskBatch outside the lock while the live list is cleared.
                val s = sockets.clone() as LinkedList<TimedSocket>
                sockets.clear()
                s
            } else null
        }
        if (toClose != null) TaskBatch(this, "close sockets", toClose).execute()
    }
}
