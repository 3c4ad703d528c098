package com.seldezo.client.core

import android.content.BroadcastReceiver

/**
 * Client start, stop, pause and reset controls, plus broadcast receiver registration.
 */
interface ClientLifecycle {
	fun isActive(): Boolean
	fun disconnect()
	fun start()
	fun stop()
	fun pause()
	fun resume()
	fun clear()
	fun reset()
	fun registerReceiver(receiver: BroadcastReceiver)
}
