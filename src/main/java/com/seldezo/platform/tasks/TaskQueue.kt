package com.seldezo.platform.tasks

import com.seldezo.client.core.Dispatcher
import java.util.ArrayDeque

/**
 * The app's serial queue of background work: actions run one after another, in order, on the
 * queue's own thread, which starts with the first action and ends when the queue is empty. An
 * action queued with a dispatcher is posted to that dispatcher when its turn comes. A cancelled
 * queue drops what waits; a closed one takes nothing more.
 */
class TaskQueue : app.transport.TaskQueue {
    private val lock = Object()
    private val actions = ArrayDeque<Runnable>()
    private var worker: Thread? = null
    private var closed = false

    override fun isStopped(): Boolean = synchronized(lock) { closed }

    override fun isEmpty(): Boolean = synchronized(lock) { actions.isEmpty() }

    override fun isRunning(): Boolean = synchronized(lock) { worker != null }

    override fun cancel() {
        synchronized(lock) { actions.clear() }
    }

    /** Runs the waiting actions on the calling thread until the queue is empty. */
    override fun run() {
        while (true) {
            val action = synchronized(lock) {
                actions.pollFirst() ?: run {
                    if (worker === Thread.currentThread()) worker = null
                    null
                }
            } ?: return
            try {
                action.run()
            } catch (t: RuntimeException) {
                com.seldezo.platform.AppServices.logger().logError("Task failed: " + t.message, t)
            }
        }
    }

    override fun enqueue(action: Runnable) {
        synchronized(lock) {
            if (closed) return
            actions.addLast(action)
            if (worker == null) {
                worker = Thread({ run() }, "TaskQueue").also { it.start() }
            }
        }
    }

    override fun enqueue(handler: Dispatcher, actionToPost: Runnable) {
        enqueue(Runnable { Dispatcher.dispatch(actionToPost, handler) })
    }

    override fun close() {
        synchronized(lock) {
            closed = true
            actions.clear()
        }
    }
}
