/*
 * Forwards analytics events and user properties to Firebase Analytics, holding both back until
 * flushPending runs once. send and accept check the ready flag under the instance monitor and
 * queue into pendingEvents or pendingProperties while it is false; flushPending sets the flag and
 * replays both queues. Every Firebase call goes through flushProperties or logFirebaseEvent, which
 * drop the work while the config's disableAnalytics value is true.
 */
package com.seldezo.platform

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.seldezo.client.core.analytics.AnalyticsEvent
import com.seldezo.client.core.analytics.EventSink
import com.seldezo.client.core.analytics.TraitListener
import com.seldezo.ui.SeldezoBase

class Analytics : EventSink, TraitListener {

    companion object {
        private val instance: Analytics = Analytics()

        @JvmStatic
        fun getInstance(): Analytics {
            return instance
        }
    }

    private var firebase: FirebaseAnalytics? = null
    private var ready = false
    private val pendingEvents: MutableList<AnalyticsEvent> = ArrayList()
    private val pendingProperties: MutableMap<String, String> = HashMap<String, String>()

    /**
     * Until this sets firebase, every ?. call on it is skipped without error. Stores the installed
     * Google Play services versionCode as a user property, or "-1" if the lookup throws, then
     * clears the user ID.
     */
    fun init(context: Context) {
        firebase = FirebaseAnalytics.getInstance(context)
        firebase
                ?.setUserProperty(
                        "play_services_version",
                        try {
                            SeldezoBase.getInstance().packageManager.getPackageInfo(
                                    "com.google.android.gms",
                                    0
                            ).versionCode.toString()
                        } catch (ex: Throwable) {
                            "-1"
                        }
                )
        firebase?.setUserId(null)
    }

    private fun flushProperties(properties: Map<String, String>) {
        if (ServiceLocator.getConfig().disableAnalytics().value as Boolean) return
        for ((key, value) in properties) {
            // A user_id entry becomes the Firebase user ID and is also stored as an ordinary user
            // property.
            if (key == "user_id") {
                firebase?.setUserId(value)
            }
            firebase?.setUserProperty(key, value)
        }
    }

    fun flushPending() {
        // Only the first call gets past this check, so the queues are replayed at most once.
        synchronized(this) {
            if (ready) {
                return
            }
            ready = true
        }
        if (!pendingProperties.isEmpty()) {
            flushProperties(pendingProperties)
            pendingProperties.clear()
        }
        if (!pendingEvents.isEmpty()) {
            for (event in pendingEvents) {
                logFirebaseEvent(event.id, event.bundle)
            }
            pendingEvents.clear()
        }
    }

    override fun send(event: AnalyticsEvent) {
        // Only events whose flags include the bit with value 2 are forwarded; all others are
        // dropped before buffering.
        if ((event.flags and 2) != 2) {
            return
        }
        synchronized(this) {
            if (!ready) {
                pendingEvents.add(event)
                return
            }
        }
        logFirebaseEvent(event.id, event.bundle)
    }

    override fun setTrait(name: String, value: String?) {}

    override fun accept(properties: Map<String, String>) {
        synchronized(this) {
            if (!ready) {
                pendingProperties.putAll(properties)
                return
            }
        }
        flushProperties(properties)
    }

    private fun logFirebaseEvent(name: String, bundle: Bundle?) {
        if (ServiceLocator.getConfig().disableAnalytics().value as Boolean) return
        firebase?.logEvent(name, bundle)
    }
}
