package com.seldezo.client.core.wrappers

import android.os.Bundle
import com.seldezo.client.core.analytics.AnalyticsEvent
import com.seldezo.client.core.analytics.BasicAnalyticsEvent

class WrappedMessageWithCopy(private val delegate: BasicAnalyticsEvent) : AnalyticsEvent {

    override fun toString(): String {
        return delegate.toString()
    }

    /**
     * Every member forwards to the wrapped event; put returns the delegate itself, so further
     * chained calls bypass this wrapper.
     */
    override fun put(key: String, value: Any?): AnalyticsEvent {
        delegate.putProperty(key, value)
        return delegate
    }

    override val params: MutableMap<String, Any?>
        get() = delegate.params

    override val bundle: Bundle
        get() = delegate.bundle

    override val flags: Int
        get() = delegate.flags

    override val id: String
        get() = delegate.id

    companion object {

    }
}
