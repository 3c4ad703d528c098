package com.seldezo.client.core

import app.audio.jitter.AudioSessionProvider
import app.codec.CodecSession
import app.collections.PlaybackController
import com.seldezo.client.core.analytics.Analytics

/**
 * The shared services as the Kotlin code names them; every one is the one ServiceLocator holds.
 */
object Singletons {
    @JvmStatic
    fun getAnalytics(): Analytics = ServiceLocator.getCallHandler()

    /** Where the app's files live (base URL and labelled paths). */
    @JvmStatic
    fun getStorageProvider(): EndpointResolver? = ServiceLocator.getContactStore()

    /** The audio driver (playback). */
    @JvmStatic
    fun getRoster(): PlaybackController? = ServiceLocator.getRoster()

    /** The codec settings (headers and keys to bytes). */
    @JvmStatic
    fun getSettingsHolder(): CodecSession = ServiceLocator.getSettings()

    /** The active codecs (bit mask through getActiveCount). */
    @JvmStatic
    fun getCodecs(): AudioSessionProvider = ServiceLocator.getStore()

    /** The PTT input: presses and releases of buttons (the overlay's talk taps) go to the input manager there. */
    @JvmStatic
    val audioInput: com.seldezo.platform.input.PttInput?
        get() = com.seldezo.client.core.Analytics.getPttInput()
}
