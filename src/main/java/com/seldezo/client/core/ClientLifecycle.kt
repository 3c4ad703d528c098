package com.seldezo.client.core

import android.content.BroadcastReceiver

/**
 * Client start, stop, pause and reset controls, plus the reaction to a broadcast receiver that threw.
 */
interface ClientLifecycle {
	val isActive: Boolean
	fun disconnect()
	fun start()
	fun stop()
	fun pause()
	fun resume()
	fun clear()
	fun reset()
	fun onReceiverException(receiver: BroadcastReceiver)
}
