/*
 * Adapts a BasicAnalyticsEvent to the AnalyticsEvent interface by forwarding every call to the
 * wrapped delegate. put maps to putProperty and returns the delegate itself, so calls chained
 * after it skip this wrapper.
 */
package com.seldezo.client.core.wrappers

import android.os.Bundle
import com.seldezo.client.core.analytics.AnalyticsEvent
import com.seldezo.client.core.analytics.BasicAnalyticsEvent

class WrappedMessage(private val delegate: BasicAnalyticsEvent) : AnalyticsEvent {

    override fun toString(): String {
        return delegate.toString()
    }

    override fun put(key: String, value: Any?): AnalyticsEvent {
        delegate.putProperty(key, value)
        return delegate
    }

    override fun getParams(): Map<String, Any> = delegate.getParams()

    override fun getBundle(): Bundle = delegate.getBundle()

    override fun getFlags(): Int = delegate.getFlags()

    override fun getId(): String = delegate.getId()

    companion object {
    }

}
