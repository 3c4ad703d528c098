package com.seldezo.platform.pictures

import com.seldezo.platform.FeatureFlags

/**
 * Whether contact pictures are shown, as the contact icon plugin is started with it (the remote
 * picture feature flag at start-up). The flag can be read again with [refresh].
 */
class PictureSettings(@Volatile private var enabled: Boolean) {
	fun isEnabled(): Boolean = enabled

	/** Reads the remote picture feature flag again; returns the new value. */
	fun refresh(): Boolean {
		enabled = FeatureFlags.getInstance().isPictureFeatureEnabled()
		return enabled
	}
}
