package com.seldezo.platform.input

/**
 * Where media keys are listened to from: the service while the app is in the background, or a
 * screen in the foreground. The media button listener is started with one of these.
 */
enum class InputSource {
	BACKGROUND,
	FOREGROUND;

	fun isBackground(): Boolean = this == BACKGROUND

	companion object {
		@JvmStatic
		fun background(): InputSource = BACKGROUND

		@JvmStatic
		fun foreground(): InputSource = FOREGROUND
	}
}
