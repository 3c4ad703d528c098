package com.seldezo.platform.threads

import android.os.Handler
import android.os.HandlerThread

/** Runs posted work in order on one thread of its own (named by [name]). */
class WorkerQueue(private val name: String) {
    private var handler: Handler? = null

    @Synchronized
    private fun handler(): Handler {
        return handler ?: HandlerThread(name).let { thread ->
            thread.start()
            Handler(thread.looper).also { handler = it }
        }
    }

    fun post(task: Runnable) {
        handler().post(task)
    }
}
