package app.analytics.events.screens

import com.seldezo.client.core.analytics.Analytics
import com.seldezo.client.core.analytics.BasicAnalyticsEvent

/**
 * Reports that a settings screen was opened (path such as "/Settings/Alerts") as a "screen_view"
 * event, the event AnalyticsTracker.trackScreen sends.
 */
fun Analytics.logSettingsOpened(screen: String) {
    send(BasicAnalyticsEvent("screen_view").put("screen", screen))
}
