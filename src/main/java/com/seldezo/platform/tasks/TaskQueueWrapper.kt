package com.seldezo.platform.tasks

import java.util.concurrent.Executor

/**
 * The app's task runner over a queue: an Executor for work that must run in order off the main
 * thread, with the queue's state.
 */
class TaskQueueWrapper(private val queue: app.transport.TaskQueue) : Executor {

    override fun execute(command: Runnable) {
        queue.enqueue(command)
    }

    fun post(command: Runnable) = queue.enqueue(command)

    val isBusy: Boolean
        get() = queue.isRunning || !queue.isEmpty

    fun cancel() = queue.cancel()

    fun close() = queue.close()
}
