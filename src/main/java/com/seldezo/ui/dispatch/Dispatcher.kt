/*
 * Contract for posting Runnables to UI or background execution.
 */
package com.seldezo.ui.dispatch

interface Dispatcher {
    val isOpen: Boolean
    fun postBackground(action: Runnable)
    fun postUi(action: Runnable)
}
