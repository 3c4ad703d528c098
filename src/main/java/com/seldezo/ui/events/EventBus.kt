package com.seldezo.ui.events

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.subjects.PublishSubject
import io.reactivex.rxjava3.subjects.Subject
import lib.core.events.AppEvent

/**
 * The app's events for the parts that subscribe to them (plugins, views): every event the
 * application handles, and the ones those parts send each other. Subscribers are called on the
 * main thread; the returned Disposable ends the subscription.
 */
object EventBus {
    private val subject: Subject<AppEvent> = PublishSubject.create<AppEvent>().toSerialized()

    @JvmStatic
    fun send(event: AppEvent) {
        subject.onNext(event)
    }

    /** Every event. */
    @JvmStatic
    fun subscribe(action: (AppEvent) -> Unit): Disposable =
        subject.observeOn(AndroidSchedulers.mainThread()).subscribe { action(it) }

    /** Events of one type. */
    @JvmStatic
    fun subscribe(type: Int, action: (AppEvent) -> Unit): Disposable =
        subject.filter { it.getType() == type }.observeOn(AndroidSchedulers.mainThread()).subscribe { action(it) }

    /** Events of any of the types. */
    @JvmStatic
    fun subscribe(types: Set<Int>, action: (AppEvent) -> Unit): Disposable =
        subject.filter { types.contains(it.getType()) }.observeOn(AndroidSchedulers.mainThread()).subscribe { action(it) }
}
