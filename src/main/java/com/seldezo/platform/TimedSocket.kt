package com.seldezo.platform

import java.net.Socket

/**
 * A socket BlockedSocketReaper watches while a write is under way: a write that has not ended
 * within [FRESH_MILLIS] (the reaper's check period) is taken as blocked and the socket is closed.
 */
internal class TimedSocket(private val socket: Socket) : SocketTask {
    private val registeredAt: Long = TimeUtils.getElapsedMillis()

    fun isFresh(now: Long): Boolean = now - registeredAt < FRESH_MILLIS

    fun closeSocket() {
        try {
            socket.close()
        } catch (ignored: Throwable) {
        }
    }

    override fun run() {
        closeSocket()
    }

    companion object {
        const val FRESH_MILLIS = 5000L
    }
}
