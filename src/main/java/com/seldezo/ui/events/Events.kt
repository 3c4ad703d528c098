package com.seldezo.ui.events

import io.reactivex.rxjava3.disposables.Disposable
import lib.core.events.AppEvent

/**
 * The app's event bus (EventBus) under the name the shift plugin uses.
 */
object Events {
    @JvmStatic
    fun send(event: AppEvent) = EventBus.send(event)

    @JvmStatic
    fun subscribe(action: (AppEvent) -> Unit): Disposable = EventBus.subscribe(action)

    @JvmStatic
    fun subscribe(type: Int, action: (AppEvent) -> Unit): Disposable = EventBus.subscribe(type, action)

    @JvmStatic
    fun subscribe(types: Set<Int>, action: (AppEvent) -> Unit): Disposable = EventBus.subscribe(types, action)
}
