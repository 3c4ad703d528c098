package com.seldezo.ui.endshift

import androidx.annotation.MainThread
import app.contacts.ContactItem
import com.seldezo.client.core.ConfigValue
import com.seldezo.client.core.analytics.TriggerSource

/**
 * A contract describing the behaviour required from a controller of the logic around ending an
 * on duty shift.
 */
interface EndShiftManager {
    val isReadyToEnd: Boolean

    fun isNameValid(name: CharSequence): Boolean

    /**
     * Nullable, so callers must handle there being no active user or session.
     */
    val activeUser: ConfigValue?

    val currentSession: ConfigValue?

    val startTime: Long

    val endTime: Long

    val isBusy: Boolean

    /**
     * Starts the end shift request; [onResult] receives the outcome.
     */
    @MainThread
    fun requestEndShift(onResult: (EndShiftState) -> Unit): EndShiftState

    @MainThread
    fun requestSummary(onResult: (EndShiftState) -> Unit)

    @MainThread
    fun endShiftWith(shift: Shift, onResult: (EndShiftState) -> Unit)

    /**
     * onResult may be null, in which case the report is sent with nobody notified.
     */
    @MainThread
    fun reportAnalytics(analyticsMethod: TriggerSource, onResult: ((EndShiftState) -> Unit)?)

    @MainThread
    fun dismiss()

    @MainThread
    fun reset()

    fun onContactUpdated(contact: ContactItem, lastKnownDisplayName: String)
}
