/*
 * Encodes PCM through native calls and produces a stream header on request. setFlag starts the
 * native encoder and then opens the recorder, keeping the handle from nativeStart in minPackets
 * for encode and stop. stop sends any final bytes from the native stop to the listener. The header
 * is built lazily from sampleRate and framesPerPacket and is cached until one of those changes or
 * the encoder stops.
 */
package com.seldezo.platform.audio

import com.seldezo.client.core.Logger
import com.seldezo.platform.ServiceLocator

class EncoderSpeex : AudioRecorderBase {

    constructor(preset: AudioFormatInfo) {
        framesPerPacket = 10
        sampleRate = 8000
        complexity = 0
        // The preset's channelCount goes to setFramesInPacket, its sampleRate passes through the
        // rate check below, and its frameSize becomes complexity.
        setFramesInPacket(preset.channelCount)
        setSampleRate(preset.sampleRate)
        complexity = preset.frameSize
    }

    constructor() {
        framesPerPacket = 10
        sampleRate = 8000
        complexity = 0
    }

    private external fun nativeStart(sampleRate: Int, framesInPacket: Int, quality: Int, flags: Int): Int
    private external fun nativeStop(mode: Int): ByteArray?
    private external fun nativeEncode(mode: Int, samples: ShortArray, bufferMs: Int): ByteArray?

    companion object {
        @JvmStatic
        private external fun nativeGetHeader(sampleRate: Int, framesInPacket: Int): ByteArray?
    }

    override fun getName(): String = "speex"

    override fun getId(): Int = 1

    override val frameSize: Int
        get() = 20

    /**
     * The cached header is built from sampleRate and framesPerPacket, so each setter that changes
     * either of them clears it.
     */
    private var header: ByteArray? = null

    override fun setFramesInPacket(value: Int) {
        super.setFramesInPacket(value)
        header = null
    }

    fun setSampleRate(value: Int) {
        // Only 8000, 16000 and 32000 are accepted; any other value is ignored, leaving the current
        // rate and the cached header unchanged.
        if (value == 8000 || value == 16000 || value == 32000) {
            sampleRate = value
            header = null
        }
    }

    override fun getFormatInfo(): AudioFormatInfo {
        val info = WidebandCodecInfo(toString())
        // The format info reports framesPerPacket as the minimum bitrate, sampleRate as the
        // maximum bitrate and complexity as the frame size.
        info.minBitrate = framesPerPacket
        info.maxBitrate = sampleRate
        info.frameSize = complexity
        return info
    }

    override fun setFlag(flag: Int, strictMode: Boolean): Boolean {
        super.setFlag(flag, strictMode)
        synchronized(this) {
            // stage records which step was reached so the failure logs can show where startup
            // stopped: 1 is the native start, 2 is the recorder open.
            var stage = 0
            try {
                stage = 1
                // A value of zero or less from nativeStart means failure; a positive value is the
                // handle later used by encode and stop.
                minPackets = nativeStart(sampleRate, framesPerPacket, complexity, flag)
                val bufferSize = sampleRate
                val packetDuration = bufferMs
                // For example, a bufferMs of 40 gives 25 packets per second, and a bufferMs of 0
                // or less is reported as 0.
                val packetsPerSecond = if (packetDuration > 0) 1000 / packetDuration else 0
                if (minPackets <= 0) {
                    Logger.logWarning("Failed to start encoder ($name, stage $stage; $bufferSize Hz; $packetsPerSecond packets/second); frame size $frameSize ms")
                } else {
                    stage = 2
                    // Only a successful recorder open flushes pending data and returns true; every
                    // failure path, including a thrown error, calls onError and returns false.
                    if (recorder.open(bufferSize, format, strictMode, vad, lowLatency)) {
                        flushPending()
                        return true
                    }
                    Logger.logWarning("Failed to start encoder ($name, stage $stage; $bufferSize Hz; $packetsPerSecond packets/second); frame size $frameSize ms")
                }
            } catch (e: Throwable) {
                Logger.logError("Failed to start encoder ($name, stage $stage)", e)
            }
        }
        // A listener must be set before this call; otherwise the !! throws.
        listener!!.onError()
        return false
    }

    override fun readBytes(): ByteArray? {
        // If nativeGetHeader throws or returns null, null is returned and the header is requested
        // again on the next call.
        if (header == null) {
            try {
                header = nativeGetHeader(sampleRate, framesPerPacket)
            } catch (e: Throwable) {
                Logger.logError("Failed to get $name header", e)
            }
        }
        return header
    }

    override fun stop() {
        super.stop()
        var code: ByteArray? = null
        synchronized(this) {
            // Resetting minPackets to 0 after the native stop means a repeated stop makes no
            // second native call.
            if (minPackets > 0) {
                try {
                    code = nativeStop(minPackets)
                } catch (e: Throwable) {
                    ServiceLocator.getLogger().logError("Failed to stop encoder ($name)", e)
                }
                minPackets = 0
            }
        }
        if (code != null) {
            listener!!.onData(code!!, 0, code!!.size)
        }
        // The header is cleared so the next readBytes builds a new one from the current settings.
        header = null
    }

    override fun encode(sampleRate: Int, data: ShortArray, callback: Int): ByteArray? {
        // The sampleRate and callback arguments are ignored; minPackets and bitrate go to the
        // native call.
        return nativeEncode(minPackets, data, bitrate)
    }
}
