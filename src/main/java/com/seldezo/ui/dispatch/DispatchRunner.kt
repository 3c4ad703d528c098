/*
 * Implements Dispatcher by handing UI actions to one task runner and background actions to
 * another, and reports isOpen until close() is called.
 */
package com.seldezo.ui.dispatch

import com.seldezo.client.core.Dispatcher as TaskRunner

class DispatchRunner(
    private val uiRunner: TaskRunner,
    private val bkRunner: TaskRunner
) : Dispatcher {
    private var closed = false

    override val isOpen: Boolean get() = !closed

    fun close() {
        closed = true
    }

    override fun postUi(action: Runnable) {
        uiRunner.post(action)
    }

    override fun postBackground(action: Runnable) {
        bkRunner.post(action)
    }
}
