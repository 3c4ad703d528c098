/*
 * AudioRouter whose createTonePlayer returns a new MediaButtonController on each call.
 */
package com.seldezo.platform

import com.seldezo.client.core.SettingsProvider

open class MediaButtonAudioRouter(config: SettingsProvider) : AudioRouter(config) {

	override fun createTonePlayer(): MediaButtonControl {
		return MediaButtonController()
	}
}
