/*
 * Reports the audio route as busy when Android lists wired headphones among its output devices.
 */
package com.seldezo.platform

import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Build
import androidx.annotation.RequiresApi
import com.seldezo.client.core.SettingsProvider

open class HeadsetAudioRouter(config: SettingsProvider) : MediaButtonAudioRouter(config) {

	@RequiresApi(Build.VERSION_CODES.M)
	override fun isBusy(): Boolean {
		val manager = audioManager ?: return false
		val devices = try {
			manager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)
		} catch (ignored: Throwable) {
			// If the device query throws, the parent's isBusy decides. A missing manager or a null
			// device list gives false.
			return super.isBusy()
		}

		if (devices == null) {
			return false
		}

		for (device in devices) {
			if (device.type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES) {
				return true
			}
		}

		return false
	}
}
