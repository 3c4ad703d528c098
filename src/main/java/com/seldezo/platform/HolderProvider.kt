/*
 * Creates a new DefaultAppStateTracker over ServiceLocator's history on every invoke.
 */
package com.seldezo.platform

import app.lifecycle.AppStateTracker
import app.lifecycle.DefaultAppStateTracker

internal object HolderProvider : () -> AppStateTracker {
	override fun invoke(): AppStateTracker {
		return DefaultAppStateTracker(ServiceLocator.getHistory())
	}
}
