package com.seldezo.platform.plugins

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.BehaviorSubject

/**
 * How far the plugin start has come: the number of plugins whose start has not completed yet
 * (0 once all have, and before the start).
 */
class PluginStartState {
    private val pending: BehaviorSubject<Int> = BehaviorSubject.createDefault(0)

    /** The current count, then every change of it. */
    fun observe(): Observable<Int> = pending

    internal fun set(count: Int) {
        pending.onNext(count)
    }
}
