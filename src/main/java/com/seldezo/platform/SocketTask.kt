package com.seldezo.platform

/** Work on a socket that a TaskBatch runs off the caller's thread. */
internal interface SocketTask {
    fun run()
}
