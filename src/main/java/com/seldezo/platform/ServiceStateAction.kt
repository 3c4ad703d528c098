/*
 * Tells the current client, if there is one, to stop (mode 0) or start (mode 1); any other mode
 * throws NullPointerException.
 */
package com.seldezo.platform

class ServiceStateAction(val mode: Int) : () -> Unit {
	override fun invoke() {
		when (mode) {
			0 -> {
				val network = AppGlobals.getClient()
				network?.onServiceStop()
			}
			1 -> {
				val network = AppGlobals.getClient()
				network?.onServiceStart()
			}
			else -> throw NullPointerException()
		}
	}
	companion object {
		@JvmField
		val START = ServiceStateAction(1)
		@JvmField
		val STOP = ServiceStateAction(0)
	}
}
