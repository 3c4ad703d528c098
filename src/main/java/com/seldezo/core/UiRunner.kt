package com.seldezo.core

import android.app.Activity
import com.seldezo.client.core.Dispatcher

/**
 * Runs work on the main thread or in the background. The application implements it; the
 * posting helpers callers use (post, schedule, runDelayed) go through the two main-thread calls.
 */
interface UiRunner : Dispatcher {

    /** Queues r on the main thread; null is ignored. */
    fun runOnMainThread(r: Runnable?)

    /** Queues r on the main thread after delay milliseconds. */
    fun postOnMainThread(r: Runnable, delay: Int)

    /** Runs r off the main thread. */
    fun runInBackground(r: Runnable)

    override fun post(task: Runnable) = runOnMainThread(task)

    override fun schedule(task: Runnable, delay: Int) = postOnMainThread(task, delay)

    fun runDelayed(task: Runnable, delay: Int) = postOnMainThread(task, delay)

    companion object {
        /**
         * Runs action on host's UI thread: at once when called there, queued otherwise. A host
         * that is not an Activity queues it on the application's runner.
         */
        @JvmStatic
        fun run(host: Any?, action: Runnable?) {
            if (action == null) return
            if (host is Activity) {
                host.runOnUiThread(action)
            } else {
                com.seldezo.platform.AppServices.uiRunner.runOnMainThread(action)
            }
        }
    }
}
