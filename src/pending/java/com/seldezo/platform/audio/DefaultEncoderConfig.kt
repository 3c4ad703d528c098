package com.seldezo.platform.audio

class DefaultEncoderConfig : AudioFormatInfo {
    override fun getChannelCount(): Int {
        return channels
    }

    override fun getSampleRate(): Int {
        return sampleRate
    }

    override fun getFramesInPacket(): Int {
        return bufferMs
    }

    override fun getFrameSize(): Int {
        return quality
    }

    /**
     * Setters store values unchecked. Encoders given this preset read channel count as frames per
     * packet and frame size as complexity.
     */
    private var channels = 2
    private var quality = -1
    private var bufferMs = 60

    private var sampleRate = 8000

    fun setQuality(value: Int) {
        quality = value
    }

    fun setChannels(value: Int) {
        channels = value
    }

    fun setBufferMs(value: Int) {
        bufferMs = value
    }

    fun setSampleRate(value: Int) {
        sampleRate = value
    }
}
