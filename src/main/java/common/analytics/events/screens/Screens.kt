package common.analytics.events.screens

import com.seldezo.client.core.analytics.Analytics
import com.seldezo.client.core.analytics.BasicAnalyticsEvent

/**
 * Reports that a screen was shown (path such as "/Feedback") as a "screen_view" event, the event
 * AnalyticsTracker.trackScreen sends.
 */
fun Analytics.trackScreen(screen: String) {
    send(BasicAnalyticsEvent("screen_view").put("screen", screen))
}
