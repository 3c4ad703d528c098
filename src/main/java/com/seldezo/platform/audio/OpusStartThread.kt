/*
 * Starts an Opus decoder from its header bytes on a separate thread. It opens the native decoder,
 * reads the sample rate, optionally attaches a level meter, and copies frames per packet and frame
 * size onto the decoder before configuring its player. The decoder's listener, if set, gets
 * onError when configure returns true and onStop on every other path, including a non-positive
 * handle or a thrown error.
 */
package com.seldezo.platform.audio

import app.audio.jitter.AudioLevelMeter
import com.seldezo.client.core.Logger
import com.seldezo.platform.AppGlobals

internal class OpusStartThread (
        private val decoder: DecoderOpus,
        private val header: ByteArray,
        private val resample: Boolean
) : Thread() {

    override fun run() {
        // Stage for the error log: 1 during native start, 2 while reading the rate and meter, and
        // 3 while reading frame geometry and configuring the player.
        var step = 1
        try {
            decoder.handle = decoder.nativeStart(header)
            if (decoder.handle > 0) {
                step = 2
                val sampleRate: Int = decoder.nativeGetSampleRate(decoder.handle)
                decoder.levelMeter = if (resample) AudioLevelMeter(sampleRate) else null
                step = 3
                decoder.framesPerPacket = decoder.nativeGetFramesInPacket(decoder.handle)
                decoder.frameSize = decoder.nativeGetFrameSize(decoder.handle)
                // Player size is frameSize × framesPerPacket, both read from the native decoder
                // just above, so 20 and 3 give 60. The decoder's lowLatency flag is passed as the
                // last argument.
                if (decoder.player.configure(
                                1,
                                sampleRate,
                                16,
                                decoder.frameSize * decoder.framesPerPacket,
                                decoder.lowLatency)) {
                    decoder.listener?.onError(decoder, decoder.context)
                    return
                }
                Logger.logWarning("Failed to start player (opus, $sampleRate Hz; ${decoder.framesPerPacket} frames/packet); frame size ${decoder.frameSize} ms")
            } else {
                AppGlobals.fileStore.error("Failed to start decoder (opus)", null)
            }
        } catch (t: Throwable) {
            Logger.logError("Failed to start decoder (opus, stage $step)", t)
        }
        decoder.listener?.onStop(decoder, decoder.context)
    }

}
