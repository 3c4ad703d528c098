/*
 * Starts an AMR decoder on its own thread. It opens a native decoder for the format, reads its
 * sample rate, optionally attaches a level meter, and configures the decoder's player. The
 * decoder's listener, if set, gets onError when configure returns true and onStop on every other
 * path, including failures.
 */
package com.seldezo.platform.audio

import app.audio.jitter.AudioLevelMeter
import com.seldezo.client.core.Logger
import com.seldezo.platform.AppGlobals

internal class AmrStartThread(
        private val decoder: DecoderAmr,
        private val format: Int,
        private val resample: Boolean) : Thread() {
    override fun run() {
        // Stage number written to the error log: 1 until a positive native handle is obtained, 2
        // afterwards.
        var step = 1
        try {
            decoder.handle = decoder.nativeStart(format)
            if (decoder.handle > 0) {
                step = 2
                val sampleRate = decoder.nativeGetSampleRate(decoder.handle)
                decoder.levelMeter = if (resample) AudioLevelMeter(sampleRate) else null
                // Mono 16-bit player whose size is framesPerPacket × 20, so 5 frames give 100; the
                // decoder's loopback flag is passed through.
                if (decoder.player.configure(
                                1,
                                sampleRate,
                                16,
                                (decoder.framesPerPacket*20),
                                decoder.loopback)) {
                    decoder.listener?.onError(decoder, decoder.context)
                    return
                }
                Logger.logWarning("Failed to start player (amr, $sampleRate Hz; ${decoder.framesPerPacket} frames/packet); packet size 20 ms")
            } else {
                AppGlobals.fileStore.error("Failed to start decoder (amr)", null)
            }
        } catch (t: Throwable) {
            Logger.logError("Failed to start decoder (amr, stage $step)", t)
        }
        decoder.listener?.onStop(decoder, decoder.context)
    }
}
