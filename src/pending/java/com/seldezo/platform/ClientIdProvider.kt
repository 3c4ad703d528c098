package com.seldezo.platform

object ClientIdProvider : () -> Any? {
	/**
	 * Returns null when ServiceLocator has no network.
	 */
	override fun invoke(): Any? {
		return ServiceLocator.getNetwork()?.contactStore
	}
}
