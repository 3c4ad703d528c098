/*
 * Counted background task that runs an optional Action. With a null callback it still completes
 * and decrements the shared counter.
 */
package com.seldezo.platform

import app.collections.Action
import app.collections.LongValue

class CountedCallbackTask(name: String?, counter: LongValue, private val callback: Action?) : CountedAsyncTask("async task - " + name, counter) {

    // Executes the callback
    override fun runTask() {
        var action = callback
        if (action != null) {
            action.run()
        }
    }
}
