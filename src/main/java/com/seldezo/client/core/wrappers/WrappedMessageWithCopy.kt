/*
 * Forwards every AnalyticsEvent call to the wrapped BasicAnalyticsEvent, with the same members and
 * behaviour as WrappedMessage. This class makes no copy of its own.
 */
package com.seldezo.client.core.wrappers

import android.os.Bundle
import com.seldezo.client.core.analytics.AnalyticsEvent
import com.seldezo.client.core.analytics.BasicAnalyticsEvent

class WrappedMessageWithCopy(private val delegate: BasicAnalyticsEvent) : AnalyticsEvent {

    override fun toString(): String {
        return delegate.toString()
    }

    /**
     * The delegate, not this wrapper, is returned, so chained calls reach it directly.
     */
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
