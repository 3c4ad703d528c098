/*
 * Delivers a customization fetch result to a callback. succeed and fail do nothing for a null
 * callback, call it at once when there is no dispatcher, and otherwise post a task to the
 * dispatcher, which then makes the call.
 */
package com.seldezo.client.core

abstract class CustomizationCallback {


    companion object {
        @JvmStatic
        fun succeed(callback: CustomizationCallback?, dispatcher: Dispatcher?) {
            if (callback == null) return
            if (dispatcher == null) callback.onSuccess()
            else
            {
                val task = DispatchTask(1, callback)
                dispatcher.post(task)
            }
        }

        @JvmStatic
        fun fail(callback: CustomizationCallback?, dispatcher: Dispatcher?, error: FetchError) {
            if (callback == null) return
            if (dispatcher == null) callback.onError(error)
            else
            {
                val task = ErrorRunnable(callback, error)
                dispatcher.post(task)
            }
        }
    }

    abstract fun onSuccess()

    abstract fun onError(error: FetchError)

    abstract fun getCustomizationId(): String
}
