package com.seldezo.platform

import app.shared.prefs.PreferenceListener
import com.seldezo.client.core.ConfigObserver
import com.seldezo.client.core.ConfigValue
import com.seldezo.ui.EventListener
import com.seldezo.ui.SeldezoBaseApplication
import lib.common.observable.ObservableValue
import lib.core.events.AppEvent
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The state the service runs by: whether the app is active (its UI is in use, or the alwaysOn
 * preference keeps the service and its notification up), and three live values it watches (audio
 * of a voice message active, the app's UI open, the client signed in). Attached listeners (the
 * service, from its creation to its end) hear when the alwaysOn preference changes; while one is
 * attached the values are read again on each app event and focus change, and their observers
 * hear of changes.
 */
class AppState {
    private val listeners = CopyOnWriteArrayList<PreferenceListener>()
    private var alwaysOn: ConfigValue? = null

    /** The values being observed; each is read again on refresh. */
    private val observed = CopyOnWriteArrayList<StateValue>()

    private val audioActive: () -> Boolean = {
        val messages = AppServices.getClient()?.getMessages()
        messages != null && (messages.getOutgoing() != null || messages.getActiveMessage() != null)
    }
    private val open: () -> Boolean = {
        val tracker = AppGlobals.getLazyValue()
        tracker.isForeground() || tracker.isUiVisible()
    }
    private val signedIn: () -> Boolean = { AppServices.getClient()?.isSignedIn() == true }

    private val alwaysOnObserver = ConfigObserver {
        val show = isAlwaysOn()
        for (listener in listeners) {
            listener.onAlwaysShowNotificationChanged(show)
        }
    }

    private val events = object : EventListener {
        override fun onEvent(event: AppEvent) {
            refresh()
        }

        /** The app's screens went out of use (ActivityTracker: no screen resumed since a pause) or back in use. */
        override fun onFocusChanged(focused: Boolean) {
            refresh()
        }
    }

    /** Each call gives its own value, so releasing it ends only the observing started through it. */
    fun getAudioActive(): ObservableValue<Boolean> = StateValue(audioActive)

    fun getOpen(): ObservableValue<Boolean> = StateValue(open)

    fun getSignedIn(): ObservableValue<Boolean> = StateValue(signedIn)

    @Synchronized
    fun attach(listener: PreferenceListener) {
        if (!listeners.addIfAbsent(listener) || listeners.size > 1) return
        alwaysOn = AppServices.getSettings().alwaysOn().also { it.addObserver(alwaysOnObserver) }
        SeldezoBaseApplication.addListener(events)
        refresh()
    }

    @Synchronized
    fun detach(listener: PreferenceListener) {
        if (!listeners.remove(listener) || listeners.isNotEmpty()) return
        alwaysOn?.removeObserver(alwaysOnObserver)
        alwaysOn = null
        SeldezoBaseApplication.removeListener(events)
    }

    /** The app is in use, or the alwaysOn preference keeps the service running. */
    fun isActive(): Boolean = isAlwaysOn() || open()

    /** The user removed the app's task: none of its screens is left, so the UI counters start over. */
    fun onTaskRemoved() {
        AppGlobals.getLazyValue().reset()
        refresh()
    }

    private fun isAlwaysOn(): Boolean = AppServices.getSettings().alwaysOn().value as Boolean? ?: false

    private fun refresh() {
        for (value in observed) {
            value.refresh()
        }
    }

    /**
     * A value read from the app's live state. It can't be set, so it counts as locked; observers
     * hear when a refresh finds it changed.
     */
    private inner class StateValue(private val read: () -> Boolean) : ObservableValue<Boolean> {
        private val observers = CopyOnWriteArrayList<ConfigObserver>()

        @Volatile
        private var last: Boolean? = null

        override fun getValue(): Boolean = read()

        override fun setValue(value: Boolean?) {
            throw UnsupportedOperationException("App state values are read from the app, not set")
        }

        override fun getLocalValue(): Boolean = read()

        override fun isLocked(): Boolean = true

        override fun getLockedValue(): Boolean = read()

        override fun addObserver(observer: ConfigObserver) {
            if (observers.isEmpty()) {
                last = read()
                observed.addIfAbsent(this)
            }
            observers.add(observer)
        }

        override fun release() {
            observers.clear()
            observed.remove(this)
        }

        fun refresh() {
            val now = read()
            val previous = last
            last = now
            if (previous != null && previous != now) {
                for (observer in observers) {
                    observer.onChanged()
                }
            }
        }
    }
}
