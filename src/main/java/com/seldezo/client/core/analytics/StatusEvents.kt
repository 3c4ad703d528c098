/*
 * Builds status-change and emergency-mode analytics events. Both status factories share one label
 * mapping and differ only in the method they record.
 */
package com.seldezo.client.core.analytics

import com.seldezo.client.core.emergency.ButtonType
import com.seldezo.client.core.emergency.EmergencyOutcome

object StatusEvents {
    fun menuStatusEvent(status: Int, solo: Boolean): SignInEvent {
        val properties = BasicAnalyticsEvent("status_changed").putProperty("method", "menu")
        properties.putProperty("type", statusLabel(status, solo))
        return SignInEvent(properties)
    }

    fun notificationStatusEvent(status: Int, solo: Boolean): SignInEvent {
        val properties = BasicAnalyticsEvent("status_changed").putProperty("method", "notification")
        properties.putProperty("type", statusLabel(status, solo))
        return SignInEvent(properties)
    }

    fun emergencyModeEvent(buttonType: ButtonType?, outcome: EmergencyOutcome): BasicAnalyticsEvent {
        return BasicAnalyticsEvent(eventId = "emergency_mode_initiated").apply {
            putProperty("outcome", outcome.value)
            // A null button type leaves the button property out, since putProperty drops nulls.
            putProperty("button", buttonType?.value)
        }
    }

    private fun statusLabel(status: Int, solo: Boolean): String {
        return when (status) {
            // Status 2 splits on solo: (2, true) gives solo and (2, false) gives available.
            // Statuses other than 2, 3 and 0 fall to the else label.
            2 -> if (solo) "solo" else "available"
            3 -> "busy"
            0 -> "offline"
            else -> ""
        }
    }
}
