package com.seldezo.platform.audio

/**
 * The format of a narrowband (8 kHz, mono) encoder as EncoderAmr reports it: it keeps its frames
 * per packet in [frameSize] and its complexity in [bitrate].
 */
class NarrowbandCodecInfo(val name: String) : AudioFormatInfo {
    override var frameSize: Int = 0
    var bitrate: Int = 0

    override val sampleRate: Int
        get() = 8000

    override val channelCount: Int
        get() = 1

    override val framesInPacket: Int
        get() = frameSize
}
