package com.seldezo.platform.audio

/**
 * The format of a wideband (mono) encoder as EncoderSpeex reports it: frames per packet in
 * [minBitrate], the sample rate in [maxBitrate] and the complexity in [frameSize].
 */
class WidebandCodecInfo(val name: String) : AudioFormatInfo {
    var minBitrate: Int = 0
    var maxBitrate: Int = 0
    override var frameSize: Int = 0

    override val sampleRate: Int
        get() = maxBitrate

    override val channelCount: Int
        get() = 1

    override val framesInPacket: Int
        get() = minBitrate
}
