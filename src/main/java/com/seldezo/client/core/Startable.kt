/*
 * Minimal contract for a component that can be started and stopped.
 */
package com.seldezo.client.core

interface Startable {
	fun start()
	fun stop()
}
