package com.seldezo.platform

/** Runs work off the main thread for a host (as a counted task of [PowerManagerImpl]). */
object BackgroundRunner {
    @JvmStatic
    fun run(host: Any?, task: Runnable) {
        PowerManagerImpl.getInstance().execute(task, "background")
    }
}
