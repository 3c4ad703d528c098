/*
 * Starts a Speex decoder from a header and mode on a separate thread. It opens the native decoder,
 * reads its sample rate, optionally attaches a level meter, stores frames per packet and
 * configures the player. The decoder's listener, if set, gets onError when configure returns true
 * and onStop otherwise, including after failures.
 */
package com.seldezo.platform.audio

import app.audio.jitter.AudioLevelMeter
import com.seldezo.client.core.Logger
import com.seldezo.platform.AppGlobals

internal class SpeexStartThread(
        private val decoder: DecoderSpeex,
        private val header: ByteArray,
        private val mode: Int,
        private val resample: Boolean) : Thread() {

    override fun run() {
        // Stage for the log: 1 for native start, 2 for rate and meter, and 3 for frame count and
        // player setup.
        var step = 1
        try {
            decoder.handle = decoder.nativeStart(header, mode)
            if (decoder.handle > 0) {
                step = 2
                val sampleRate = decoder.nativeGetSampleRate(decoder.handle)
                decoder.levelMeter = if (resample) AudioLevelMeter(sampleRate) else null
                step = 3
                decoder.framesPerPacket = decoder.nativeGetFramesInPacket(decoder.handle)

                // Mono 16-bit player sized framesPerPacket × 20, so 4 frames give 80.
                if (decoder.player.configure(
                                1,
                                sampleRate,
                                16,
                                (decoder.framesPerPacket*20),
                                decoder.lowLatency)) {
                    decoder.listener?.onError(decoder, decoder.context)
                    return
                }
                Logger.logWarning("Failed to start player (speex, $sampleRate Hz; ${decoder.framesPerPacket} frames/packet)")
            } else {
                AppGlobals.fileStore.error("Failed to start decoder (speex)", null)
            }
        } catch (t: Throwable) {
            // Errors here are logged as a warning with the class name and message rather than with
            // the throwable.
            Logger.logWarning("Failed to start decoder (speex, stage $step, ${t.javaClass.name}; ${t.message})")
        }
        decoder.listener?.onStop(decoder, decoder.context)
    }

}
