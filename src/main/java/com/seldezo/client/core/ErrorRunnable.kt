/*
 * Carries a callback and its error so onError can run later as a task.
 */
package com.seldezo.client.core

class ErrorRunnable(private val callback: CustomizationCallback, private val error: FetchError) : Runnable {

    override fun run() {
        callback.onError(error)
    }
}
