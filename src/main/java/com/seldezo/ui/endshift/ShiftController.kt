package com.seldezo.ui.endshift

import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import app.contacts.ContactItem
import app.picture.cache.UserRecord
import com.seldezo.client.core.Analytics
import com.seldezo.client.core.ConfigObserver
import com.seldezo.client.core.ConfigStorage
import com.seldezo.client.core.ConfigValue
import com.seldezo.client.core.Logger
import com.seldezo.client.core.UnsubscribeRequest
import com.seldezo.client.core.analytics.BasicAnalyticsEvent
import com.seldezo.client.core.analytics.TriggerSource

/**
 * The shifts of a shared device. A shift starts (endShiftWith) by putting the user's name and
 * picture into the account's profile; it is then ready to end. Ending it (reportAnalytics,
 * requestEndShift) clears the history and the recents, resets the profile and drops the device's
 * status subscription; once all four are done the shift is over and the start screen can take the
 * next user. Without a connection the end is retried while the session reconnects. Results reach
 * the callbacks on the main thread.
 */
class ShiftController(internal val environment: ShiftEnvironmentWrapper) {
    private val mainHandler = Handler(Looper.getMainLooper())
    private val preferences: SharedPreferences = environment.preferences
    private val user = ShiftValue(preferences, KEY_USER)
    private val callbacks = ArrayList<(EndShiftState) -> Unit>()
    private var prerequisites: EndShiftPrerequisites? = null
    private var starting = false
    private var retries = 0
    private var pendingMethod = TriggerSource.OTHER

    /**
     * Hands an end of shift result to the callbacks waiting for it.
     */
    internal val resultCallback: (EndShiftState) -> Unit = { state -> finish(state) }

    /**
     * The name the current shift's user works under; empty between shifts.
     */
    val activeUser: ConfigValue?
        get() = user

    /**
     * Whether the device runs a shared device account, whose users work in shifts.
     */
    val currentSession: ConfigValue?
        get() = environment.client?.getAccount()?.let { environment.account.getContactsFor(it) }

    val startTime: Long
        get() = preferences.getLong(KEY_START, 0L)

    val endTime: Long
        get() = preferences.getLong(KEY_END, 0L)

    val isBusy: Boolean
        get() = starting || prerequisites != null

    /**
     * A shift has been started and not ended.
     */
    val isReadyToEnd: Boolean
        get() = currentSession?.value == true && (user.value as String).isNotEmpty()

    /**
     * A name of at most MAX_NAME_LENGTH characters; an empty one only when the settings do not
     * require a name.
     */
    fun isNameValid(name: CharSequence): Boolean {
        val text = name.toString().trim()
        if (text.length > MAX_NAME_LENGTH) {
            return false
        }
        return text.isNotEmpty() || !environment.isNameRequired
    }

    /**
     * Whether a shift can be started now: ShiftIdleAction when it can, otherwise why not.
     */
    fun requestSummary(onResult: (EndShiftState) -> Unit) {
        onResult(
            when {
                !environment.isConnected -> if (environment.isReconnecting) ReconnectAttemptNeeded(RETRY_SECONDS) else DisconnectedState
                isBusy -> IdleState
                else -> ShiftIdleAction
            }
        )
    }

    /**
     * Starts a shift: the account's profile takes the shift's name and picture (no picture
     * removes the old one).
     */
    fun endShiftWith(shift: Shift, onResult: (EndShiftState) -> Unit) {
        if (isBusy) {
            onResult(IdleState)
            return
        }
        if (!environment.isConnected) {
            onResult(DisconnectedState)
            return
        }
        starting = true
        val account = environment.account.defaultAccount
        val record = (account?.credentials?.clone() as? UserRecord) ?: UserRecord()
        record.setDisplayName(shift.name)
        environment.profiles.updateAsync(record, shift.largeImage, shift.smallImage, null, shift.smallImage == null, false,
            ConnectionCallbackAdapter { ok ->
                mainHandler.post {
                    starting = false
                    if (ok) {
                        account?.credentials?.let { record.copyTo(it) }
                        user.value = shift.name
                        preferences.edit().putLong(KEY_START, System.currentTimeMillis()).putLong(KEY_END, 0L).apply()
                        onResult(ShiftIdleAction)
                    } else {
                        onResult(ErrorState(ERROR_PROFILE_UPDATE))
                    }
                }
            })
    }

    /**
     * Ends the current shift; the returned state is the one known now (IdleState while it runs).
     */
    fun requestEndShift(onResult: (EndShiftState) -> Unit): EndShiftState {
        return endShift(TriggerSource.OTHER, onResult)
    }

    /**
     * Records what ended the shift (a button, the charger, automatically) and ends the shift if
     * one is running.
     */
    fun reportAnalytics(analyticsMethod: TriggerSource, onResult: ((EndShiftState) -> Unit)?) {
        Analytics.getInstance().track(BasicAnalyticsEvent("end_shift").put("method", analyticsMethod.value))
        endShift(analyticsMethod, onResult)
    }

    private fun endShift(method: TriggerSource, onResult: ((EndShiftState) -> Unit)?): EndShiftState {
        if (!isReadyToEnd) {
            onResult?.invoke(ShiftIdleAction)
            return ShiftIdleAction
        }
        if (onResult != null) {
            callbacks.add(onResult)
        }
        if (isBusy) {
            return IdleState
        }
        pendingMethod = method
        if (!environment.isConnected) {
            val state = if (environment.isReconnecting) ReconnectAttemptNeeded(RETRY_SECONDS) else DisconnectedState
            forwardAction(state, true, method != TriggerSource.BUTTON)
            return state
        }
        startEndShift(method)
        return IdleState
    }

    /**
     * Handles a state reached without a connection: while the session reconnects the end is
     * tried again after the state's delay (always when forced, else a few times), otherwise the
     * callbacks get the state.
     */
    internal fun forwardAction(state: EndShiftState, notify: Boolean, force: Boolean) {
        if (environment.isConnected) {
            retries = 0
            startEndShift(pendingMethod)
            return
        }
        if (state is ReconnectAttemptNeeded && (force || retries < MAX_RETRIES)) {
            if (notify) {
                publish(state)
            }
            retries++
            mainHandler.postDelayed(RetryEndShiftTask(this, state, force), state.delaySeconds * 1000L)
            return
        }
        retries = 0
        finish(state)
    }

    private fun startEndShift(method: TriggerSource) {
        val prereq = EndShiftPrerequisites()
        prerequisites = prereq
        publish(IdleState)
        Logger.logInfo("(SHIFT) Ending the shift (" + method.value + ")")
        // History
        val history = environment.history
        val historyCleared = HistoryClearedEndShiftTask(this, prereq, method)
        if (history != null) {
            history.scheduleCleanup(-1, historyCleared)
        } else {
            historyCleared.run()
        }
        // Recents
        environment.backgroundRunner.post(SubscribeAndEndShiftTask(environment.recents, this, prereq, method))
        // Profile: no name and no picture
        val account = environment.account.defaultAccount
        if (account != null) {
            val record = (account.credentials?.clone() as? UserRecord) ?: UserRecord()
            record.setDisplayName("")
            environment.profiles.updateAsync(record, null, null, null, true, false,
                ConnectionCallbackAdapter(ProfileUpdateEndShiftAction(this, account, record, prereq, method)))
        } else {
            synchronized(prereq) {
                prereq.profileUpdated = true
                completeShiftEnd(prereq, method)
            }
        }
        // Status subscription of this device
        val client = environment.client
        if (client != null) {
            val request = UnsubscribeRequest(client, client.getUsername(), client.getNetworkId())
            request.start(environment.backgroundRunner, ValidationEndShiftTask(this, prereq, request, method))
        } else {
            synchronized(prereq) {
                prereq.subscribed = true
                completeShiftEnd(prereq, method)
            }
        }
    }

    /**
     * Called by each end of shift step (under the prerequisites' lock); the last one ends the
     * shift.
     */
    internal fun completeShiftEnd(prerequisites: EndShiftPrerequisites, method: TriggerSource) {
        if (prerequisites !== this.prerequisites || !prerequisites.isComplete) {
            return
        }
        if (prerequisites.error) {
            Logger.logWarning("(SHIFT) The status subscription could not be dropped (" + method.value + ")")
        }
        mainHandler.post {
            this.prerequisites = null
            user.value = ""
            preferences.edit().putLong(KEY_END, System.currentTimeMillis()).apply()
            Logger.logInfo("(SHIFT) Shift ended (" + method.value + ")")
            finish(ShiftIdleAction)
        }
    }

    /**
     * A profile changed: when it is the user's own and a shift is running, the shift takes its
     * new name; a name cleared elsewhere means the shift was ended elsewhere.
     */
    fun onContactUpdated(contact: ContactItem, lastKnownDisplayName: String) {
        val client = environment.client ?: return
        if (!isReadyToEnd || contact.getName() != client.getUsername()) {
            return
        }
        val name = contact.getDisplayName() ?: ""
        if (name == lastKnownDisplayName || name == user.value) {
            return
        }
        if (name.isEmpty()) {
            user.value = ""
            preferences.edit().putLong(KEY_END, System.currentTimeMillis()).apply()
        } else {
            user.value = name
        }
    }

    /**
     * The screen waiting for a result is gone; the work goes on without telling it.
     */
    fun dismiss() {
        callbacks.clear()
    }

    /**
     * Forgets a running start or end and any retry.
     */
    fun reset() {
        mainHandler.removeCallbacksAndMessages(null)
        callbacks.clear()
        prerequisites = null
        starting = false
        retries = 0
    }

    private fun publish(state: EndShiftState) {
        for (callback in ArrayList(callbacks)) {
            callback(state)
        }
    }

    private fun finish(state: EndShiftState) {
        val waiting = ArrayList(callbacks)
        callbacks.clear()
        for (callback in waiting) {
            callback(state)
        }
    }

    /**
     * A text kept in the shift's preferences, telling its observers of each change.
     */
    private class ShiftValue(private val preferences: SharedPreferences, override val name: String) : ConfigValue {
        private val observers = ArrayList<ConfigObserver>()

        override var value: Any?
            get() = preferences.getString(name, "") ?: ""
            set(value) {
                preferences.edit().putString(name, value?.toString() ?: "").apply()
                notifyObservers()
            }

        override val localValue: Any?
            get() = value

        override val serverValue: Any?
            get() = null

        override val default: Any?
            get() = ""

        override fun addObserver(observer: ConfigObserver) {
            synchronized(observers) { observers.add(observer) }
        }

        override fun removeObserver(observer: ConfigObserver) {
            synchronized(observers) { observers.remove(observer) }
        }

        override fun hasValue(): Boolean = preferences.contains(name)

        override fun isDefined(): Boolean = true

        override fun reset() {
            preferences.edit().remove(name).apply()
            notifyObservers()
        }

        /**
         * Kept in the shift's own preferences, so there is no settings store to register with.
         */
        override fun register() {
        }

        override fun attach(config: ConfigStorage) {
        }

        private fun notifyObservers() {
            val copy = synchronized(observers) { ArrayList(observers) }
            for (observer in copy) {
                observer.onChanged()
            }
        }
    }

    companion object {
        private const val KEY_USER = "user"
        private const val KEY_START = "start"
        private const val KEY_END = "end"
        private const val MAX_NAME_LENGTH = 64
        private const val RETRY_SECONDS = 5
        private const val MAX_RETRIES = 3

        /**
         * The profile could not be updated with the shift's name and picture.
         */
        const val ERROR_PROFILE_UPDATE = 1
    }
}
