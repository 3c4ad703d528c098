package com.seldezo.platform.audio

/**
 * The audio state kept per user between messages (each sender's automatic gain control,
 * AgcRegistry): dropped when the user signs out (release) and when the system asks the app to
 * free memory (trimMemory); it is made again on the next message.
 */
class AudioSessionManager private constructor() {

    fun trimMemory() {
        AgcRegistry.refresh()
    }

    companion object {
        @JvmStatic
        val instance = AudioSessionManager()

        @JvmStatic
        fun release() {
            AgcRegistry.clear()
        }
    }
}
