package com.seldezo.ui.timers

import android.os.Looper
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.plugins.RxJavaPlugins

/**
 * Sets up where the app's reactive timers run (debounce, delay, interval ... of RxJava, which use
 * its computation scheduler): on the looper of the app's scheduler thread, the one its own timers
 * (Scheduler/PowerManagerImpl) already run on, instead of a pool of threads of their own.
 */
object TimerSetup {
    @JvmStatic
    fun init(looper: Looper) {
        val scheduler = AndroidSchedulers.from(looper)
        RxJavaPlugins.setComputationSchedulerHandler { scheduler }
    }
}
