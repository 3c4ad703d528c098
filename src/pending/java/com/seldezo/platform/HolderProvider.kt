package com.seldezo.platform

import app.lifecycle.DefaultAppStateTracker

internal object HolderProvider : kotlin.jvm.functions.Function0<DefaultAppStateTracker> {
	/**
	 * Each call builds a new tracker; nothing is cached.
	 */
	override fun invoke(): DefaultAppStateTracker {
		return DefaultAppStateTracker(ServiceLocator.getHistory())
	}
}
