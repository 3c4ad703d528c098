package lib.app.util.ext

import com.seldezo.client.core.analytics.Analytics
import com.seldezo.client.core.analytics.BasicAnalyticsEvent
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable

/**
 * Reports that a screen was shown (path such as "/ImportAddressBook") as a "screen_view" event,
 * the event AnalyticsTracker.trackScreen sends.
 */
fun Analytics.trackScreen(screen: String) {
    send(BasicAnalyticsEvent("screen_view").put("screen", screen))
}

/** Adds this subscription to [composite], so disposing the composite ends it; returns it. */
fun Disposable.addTo(composite: CompositeDisposable): Disposable {
    composite.add(this)
    return this
}
