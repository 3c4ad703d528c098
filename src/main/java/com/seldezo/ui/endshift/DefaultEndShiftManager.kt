/*
 * Exposes one shared EndShiftManager that hands every call and property straight to a single
 * ShiftController. The controller is built once, when this object is first used, around the
 * service locator's event log, so all callers share its state.
 */
package com.seldezo.ui.endshift

import androidx.annotation.MainThread
import app.contacts.ContactItem
import com.seldezo.client.core.ConfigValue
import com.seldezo.client.core.analytics.TriggerSource
import com.seldezo.platform.ServiceLocator

/**
 * The default implementation delegates to [ShiftController] for all behaviour.
 */
object DefaultEndShiftManager : EndShiftManager {
    /**
     * The `!!` throws on first use of this object if the service locator returns no event log.
     */
    private val controller = ShiftController(
        ShiftEnvironmentWrapper(ServiceLocator.getEventLog()!!),
    )

    /**
     * MainThread is a lint hint only and does not switch threads, so callers must already be on
     * the main thread.
     */
    @MainThread
    override fun requestEndShift(onResult: (EndShiftState) -> Unit): EndShiftState {
        // Both the returned state and onResult's values come from the controller unchanged.
        return controller.requestEndShift(onResult)
    }

    @MainThread
    override fun requestSummary(onResult: (EndShiftState) -> Unit) {
        controller.requestSummary(onResult)
    }

    @MainThread
    override fun endShiftWith(shift: Shift, onResult: (EndShiftState) -> Unit) {
        controller.endShiftWith(shift, onResult)
    }

    @MainThread
    override fun reportAnalytics(analyticsMethod: TriggerSource, onResult: ((EndShiftState) -> Unit)?) {
        controller.reportAnalytics(analyticsMethod, onResult)
    }

    @MainThread
    override fun dismiss() {
        controller.dismiss()
    }

    @MainThread
    override fun reset() {
        controller.reset()
    }

    override fun isNameValid(name: CharSequence): Boolean {
        return controller.isNameValid(name)
    }

    override fun onContactUpdated(contact: ContactItem, lastKnownDisplayName: String) {
        controller.onContactUpdated(contact, lastKnownDisplayName)
    }

    /**
     * Each getter reads the controller on every access, so values are never cached here.
     */
    override val isReadyToEnd: Boolean
        get() = controller.isReadyToEnd

    override val activeUser: ConfigValue?
        get() = controller.activeUser

    override val currentSession: ConfigValue?
        get() = controller.currentSession

    override val startTime: Long
        get() = controller.startTime

    override val endTime: Long
        get() = controller.endTime

    override val isBusy: Boolean
        get() = controller.isBusy
}
