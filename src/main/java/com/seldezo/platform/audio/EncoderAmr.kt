package com.seldezo.platform.audio

import com.seldezo.client.core.Logger
import com.seldezo.platform.ServiceLocator

class EncoderAmr : AudioRecorderBase {

    /**
     * The preset's channelCount goes to setFramesInPacket and its frameSize becomes complexity, on
     * top of the defaults of 10, 8000 and 0.
     */
    constructor(preset: AudioFormatInfo) {
        framesPerPacket = 10
        sampleRate = 8000
        complexity = 0
        setFramesInPacket(preset.channelCount)
        complexity = preset.frameSize
    }

    constructor() {
        framesPerPacket = 10
        sampleRate = 8000
        complexity = 0
    }

    private external fun nativeStart(sampleRate: Int, framesInPacket: Int, quality: Int, flags: Int): Int
    private external fun nativeStop(sampleRate: Int): ByteArray?
    private external fun nativeEncode(sampleRate: Int, samples: ShortArray, bufferMs: Int): ByteArray?

    override fun getName(): String = "amr"

    override fun getId(): Int = 2

    override val frameSize: Int
        get() = 20

    override fun getFormatInfo(): AudioFormatInfo {
        val info = NarrowbandCodecInfo(toString())
        // framesPerPacket is reported as the frame size and complexity as the bitrate.
        info.frameSize = framesPerPacket
        info.bitrate = complexity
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
                // The value returned by nativeStart is kept in minPackets, which is later passed
                // to encode and stop; zero or less means the native start failed.
                minPackets = nativeStart(sampleRate, framesPerPacket, complexity, flag)
                val bufferSize = sampleRate
                val packetDuration = bufferMs
                // For example, a bufferMs of 20 gives 50 packets per second; a bufferMs of 0 or
                // less is reported as 0 rather than divided.
                val packetsPerSecond = if (packetDuration > 0) 1000 / packetDuration else 0
                if (minPackets <= 0) {
                    Logger.logWarning("Failed to start encoder ($name, stage $stage; $bufferSize Hz; $packetsPerSecond packets/second); frame size $frameSize ms")
                } else {
                    stage = 2
                    // Only a successful recorder open flushes pending data and returns true; every
                    // other path, including a thrown error, reaches onError and returns false.
                    if (recorder.open(bufferSize, format, strictMode, vad, lowLatency)) {
                        flushPending()
                        return true
                    }
                    Logger.logWarning("Failed to start encoder ($name, stage $stage; $bufferSize Hz; $packetsPerSecond packets/second); frame size $frameSize ms")
                }
            } catch (e: Throwable) {
                Logger.logError("Failed to start encoder ($name; stage $stage)", e)
            }
        }
        // A listener must be set before this call; otherwise the !! throws.
        listener!!.onError()
        return false
    }

    override fun stop() {
        super.stop()
        var code: ByteArray? = null
        synchronized(this) {
            // The native stop runs only while minPackets is positive, and minPackets is then reset
            // to 0, so a second stop makes no native call.
            if (minPackets > 0) {
                try {
                    code = nativeStop(minPackets)
                } catch (e: Throwable) {
                    ServiceLocator.getLogger().logError("Failed to stop encoder ($name)", e)
                }
                minPackets = 0
            }
        }
        // Trailing bytes from the native stop go to the listener outside the lock.
        if (code != null) {
            listener!!.onData(code!!, 0, code!!.size)
        }
    }

    override fun encode(sampleRate: Int, data: ShortArray, callback: Int): ByteArray? {
        // The sampleRate and callback arguments are ignored; the native handle in minPackets and
        // the bitrate property are passed instead.
        return nativeEncode(minPackets, data, bitrate)
    }
}
