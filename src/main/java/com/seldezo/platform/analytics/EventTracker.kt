/*
 * Sends analytics calls to every sink in the listener list. Each call is wrapped so that a sink
 * that throws does not stop the rest. The identity passed to the two-argument send sets networkTag
 * and networkEnabled, and the event send reads both: it drops events with flag bit 1 while
 * networkEnabled is false, and it attaches the tag as "network" unless bit 16 is set. setTrait and
 * the event send return early when the settings disable analytics, but sendTraits does not check
 * that setting.
 */
package com.seldezo.platform.analytics

import app.collections.EntryDescriptor
import com.seldezo.client.core.SettingsProvider
import com.seldezo.client.core.analytics.Analytics
import com.seldezo.client.core.analytics.AnalyticsEvent
import com.seldezo.client.core.analytics.EventSink
import com.seldezo.client.core.analytics.TraitListener
import com.seldezo.client.core.analytics.TraitProvider
import com.seldezo.client.core.analytics.UsernameHelper

class EventTracker(private val listeners: List<EventSink>, private val preferences: SettingsProvider, private val enabledByDefault: Boolean): Analytics {
    private var networkTag: String? = null
    private var networkEnabled = enabledByDefault
    /**
     * Holds the traits gathered by sendTraits across calls in insertion order, so a later provider
     * overwrites an earlier one's value for the same key.
     */
    private val extras = LinkedHashMap<String, Any>()

    companion object {}

    override fun send(name: String?, customization: EntryDescriptor) {
        networkTag = UsernameHelper.makeUserKey(name, customization)
        // With no user key, events that need the network still go out when enabledByDefault is
        // true.
        networkEnabled = networkTag != null || enabledByDefault
    }

    override fun sendTraits(vararg suppliers: TraitProvider) {
        for (i in suppliers) {
            extras.putAll(i.traits)
        }
        for (listener in listeners) {
            try {
                (listener as? TraitListener)?.accept(extras as Map<String, String>)
            } catch (ex: Throwable) {
                // Errors from individual sinks are ignored
            }
        }
    }

    override fun setTrait(name: String, value: String?) {
        if (preferences.disableAnalytics().value as Boolean) {
            return
        }

        for (listener in listeners) {
            try {
                listener.setTrait(name, value)
            } catch (ex: Throwable) {
                // Errors from individual sinks are ignored
            }
        }
    }

    override fun send(event: AnalyticsEvent) {
        if (preferences.disableAnalytics().value as Boolean) {
            return
        }
        // Example: flags 3 has bit 1 set, so while networkEnabled is false the event goes to no
        // sink.
        if ((event.flags and 1) == 1 && !networkEnabled) {
            return
        }
        // Read once into a local so the null check and the put see the same value.
        val tag = networkTag

        // Example: flags 17 has bit 16 set, so no network tag is added even when one is known.
        if ((event.flags and 16) != 16 && tag != null) {
            event.put("network", tag)
        }

        for (service in listeners) {
            try {
                service.send(event)
            } catch (ex: Throwable) {
                // Errors from individual sinks are ignored
            }
        }
    }
}
