package com.seldezo.client.core.news

import com.seldezo.client.core.analytics.Analytics
import com.seldezo.client.core.analytics.NullAnalytics
import com.seldezo.client.core.messages.MessageBase
import com.seldezo.client.core.messages.MessageEnvironment

/**
 * Delegates to another message environment, but uses no-op analytics
 * and doesn't handle messages itself.
 *
 * Every other member (state, settings, contacts, history, every send call with its arguments
 * unchanged, runOnMessageThread, clearState, startSending/stopSending) is the wrapped
 * environment's own, so ordering with its other work is kept.
 */
class MessageEnvironmentWrapper(private val internalEnvironment: MessageEnvironment)
	: MessageEnvironment by internalEnvironment {

	/**
	 * A new NullAnalytics on each call, so nothing logged here reaches the wrapped environment's
	 * analytics.
	 */
	override val messageLog: Analytics
		get() = NullAnalytics()

	/**
	 * Always false. The message is never forwarded to the wrapped environment, whatever its type.
	 */
	override fun handleMessage(message: MessageBase): Boolean {
		// Messages are not handled by this environment
		return false
	}
}
