/*
 * Keeps one HistoryRetentionPolicy bound to the current network's message history and account
 * error state, rebuilding it under a lock whenever onEvent gets event type 1, 21, 22, 23 or 41.
 * Each rebuild cancels the old policy, schedules the new one and passes it to the listener.
 * enqueue hands a Runnable to the policy only when the session value is -1.
 */
package com.seldezo.platform.history

import app.history.HistoryRetentionPolicy
import com.seldezo.client.core.ConfigValue
import com.seldezo.client.core.events.Event
import com.seldezo.platform.AppGlobals
import com.seldezo.platform.PowerManagerImpl
import com.seldezo.ui.UiEventListener

object PlatformSyncManager : UiEventListener {
	private var taskQueue : HistoryRetentionPolicy? = null
	private var listener : ((HistoryRetentionPolicy) -> Unit)? = null
	private var session : ConfigValue? = null

	private fun resetSession() {
		synchronized(this) {
			taskQueue?.cancelEnforcement()
			taskQueue?.unregisterPolicyListener()
			session?.register()
			session = null
			// Without a network, session stays null, so enqueue returns false.
			val n = AppGlobals.getNetwork() ?: return
			val locations = n.getMessageHistory()
			session = n.getAccountManager().errorChanges
			val powerManager = PowerManagerImpl.get()
			val t = HistoryRetentionPolicy(powerManager.backgroundRunner, powerManager, session!!, locations)
			t.scheduleEnforcement()
			taskQueue = t
			val l = listener ?: return
			l(t)
		}
	}

	fun setListener(value: ((t: HistoryRetentionPolicy) -> Unit)?) {
		listener = value
	}

	fun getTaskQueue() : HistoryRetentionPolicy? {
		return taskQueue;
	}

	fun getSessionInfo() : ConfigValue? {
		return session;
	}

	fun enqueue(task: Runnable) : Boolean {
		val info = session ?: return false
		val status = (info.value as Number).toInt()
		if (status != -1) {
			return false
		}
		return taskQueue?.enforceRetention(0, false, task) ?: return false
	}

	// UiEventListener

	override fun onEvent(event : Event) {
		when (event.type) {
			1, 21, 22, 23, 41 -> resetSession()
		}
	}
}
