package com.seldezo.platform.audio

import app.audio.jitter.AudioSession
import app.audio.jitter.AudioSessionProvider
import app.audio.jitter.AudioStream
import com.seldezo.client.core.ConfigItem
import com.seldezo.client.core.ConfigValue

/**
 * The codecs of the app, by id (MessageBuilder.codecId: 1 speex, 2 amr, 4 opus): decoders for
 * incoming audio (getSession), encoders for outgoing audio (openStream, set up from the config's
 * per-codec settings, or openStreamWithSource from a preset), and the masks of the codecs it
 * decodes (getActiveCount) and encodes (getMaxSessions).
 */
class AudioEventHandler(private val config: ConfigItem) : AudioSessionProvider {

    override fun openStream(channels: Int, sampleRate: Int): AudioStream? {
        val encoder = when (channels) {
            SPEEX -> EncoderSpeex().apply {
                val frames = intOf(config.speexFramesPerPacket())
                if (frames > 0) {
                    setFramesInPacket(frames)
                }
                // The asked rate when speex has it, else the configured one.
                setSampleRate(intOf(config.speexSampleRate()))
                setSampleRate(sampleRate)
                complexity = intOf(config.speexBitrate())
            }
            AMR -> EncoderAmr().apply {
                val frames = intOf(config.amrFramesPerPacket())
                if (frames > 0) {
                    setFramesInPacket(frames)
                }
                complexity = amrMode(intOf(config.amrBitrate()))
            }
            else -> return null
        }
        // The Audio screen's recording rows: the recorder's automatic gain, else the record amplifier's dB.
        encoder.lowLatency = config.recordingAutomaticGainEnabled().value as Boolean
        encoder.gain = if (encoder.lowLatency) 0 else intOf(config.recordAmplifierGain())
        return encoder
    }

    override fun openStreamWithSource(channels: Int, source: AudioFormatInfo?): AudioStream? {
        if (source == null) {
            return openStream(channels, 0)
        }
        return when (channels) {
            SPEEX -> EncoderSpeex(source)
            AMR -> EncoderAmr(source)
            else -> null
        }
    }

    /** The codecs outgoing audio can be encoded with (speex, amr). */
    override fun getMaxSessions(): Int = SPEEX or AMR

    /** The codecs incoming audio can be decoded from (speex, amr, opus). */
    override fun getActiveCount(): Int = SPEEX or AMR or OPUS

    /** How many codecs decode. */
    override fun getSessionCount(): Int = Integer.bitCount(getActiveCount())

    override fun getSessionName(channel: Int): String? {
        return when (channel) {
            SPEEX -> "speex"
            AMR -> "amr"
            OPUS -> "opus"
            else -> null
        }
    }

    /** A new decoder for the codec id, or null for an unknown one. */
    override fun getSession(channels: Int): AudioSession? {
        return when (channels) {
            SPEEX -> DecoderSpeex()
            AMR -> DecoderAmr()
            OPUS -> DecoderOpus()
            else -> null
        }
    }

    private fun intOf(setting: ConfigValue): Int {
        val value = setting.value
        return when (value) {
            is Number -> value.toInt()
            is String -> value.trim().toIntOrNull() ?: 0
            else -> 0
        }
    }

    /**
     * The AMR mode (0..7) of the highest rate not above the bit rate, e.g. 12200 gives 7 and
     * 7000 gives 3; below the lowest rate gives 0.
     */
    private fun amrMode(bitrate: Int): Int {
        var mode = 0
        for (i in AMR_RATES.indices) {
            if (AMR_RATES[i] <= bitrate) {
                mode = i
            }
        }
        return mode
    }

    companion object {
        private const val SPEEX = 1
        private const val AMR = 2
        private const val OPUS = 4
        private val AMR_RATES = intArrayOf(4750, 5150, 5900, 6700, 7400, 7950, 10200, 12200)
    }
}
