package com.seldezo.platform.audio

import app.audio.jitter.AudioStream
import app.audio.jitter.AudioStreamCallback
import app.sortkeys.SortableItem

/**
 * Base of the native encoders (Speex, AMR): an outgoing audio stream. createEncoder gives the
 * recorder (the phone's microphone, or a wearable for a codec item) whose samples this stream
 * hears as an AudioListener; setFlag starts the native encoder (its handle is kept in minPackets)
 * and the recorder; each packet the encoder returns goes to the callback's onData. Samples written
 * before the start (writeSamples, e.g. VOX pre-roll) are encoded first (flushPending).
 */
abstract class AudioRecorderBase : AudioStream {

    var framesPerPacket = 10
    @JvmField
    var sampleRate = 8000
    var complexity = 0

    /** Native encoder handle (0 = none). */
    var minPackets = 0

    /** Capture buffer size in samples handed to the recorder: one packet. */
    @JvmField
    var format = 0

    /** Echo cancellation and automatic gain asked of the recorder. */
    var vad = false
    var lowLatency = false

    /** The record amplifier in dB (0: the samples as recorded), applied before they are encoded. */
    var gain = 0

    var listener: AudioStreamCallback? = null

    /** The recorder; createEncoder makes it, setFlag makes one if none was made. */
    var recorder: AudioDevice = PhoneRecorder()
        private set
    private var recorderMade = false
    private var codec: SortableItem? = null

    private var pending: ShortArray? = null
    private var lastFlag = 0
    private var lastStrictMode = false

    abstract val frameSize: Int

    abstract fun getFormatInfo(): AudioFormatInfo

    abstract fun encode(sampleRate: Int, data: ShortArray, callback: Int): ByteArray?

    /** Packet length in ms, e.g. 10 frames of 20 ms give 200. */
    val bufferMs: Int
        get() = framesPerPacket * frameSize

    /** What nativeEncode takes after the samples: the packet length in ms. */
    val bitrate: Int
        get() = bufferMs

    open fun setFramesInPacket(value: Int) {
        if (value > 0) {
            framesPerPacket = value
        }
    }

    /**
     * Prepares a start: the recorder (made now if createEncoder did not) hears this stream, and
     * the capture buffer is one packet. Subclasses then start the native encoder and the recorder.
     */
    override fun setFlag(flag: Int, strictMode: Boolean): Boolean {
        lastFlag = flag
        lastStrictMode = strictMode
        if (!recorderMade) {
            createEncoder(codec)
        }
        recorder.addListener(recorderListener)
        format = sampleRate * bufferMs / 1000
        return true
    }

    /** Encodes the samples written before the start and hands the packets on. */
    protected fun flushPending() {
        val samples = pending ?: return
        pending = null
        deliver(encode(sampleRate, samples, 0))
    }

    private fun deliver(packet: ByteArray?) {
        if (packet != null && packet.isNotEmpty()) {
            listener?.onData(packet, 0, packet.size)
        }
    }

    /** The codec header; null for codecs without one. */
    override fun readBytes(): ByteArray? = null

    override fun stop() {
        recorder.stop()
        synchronized(this) {
            pending = null
        }
    }

    override fun start() {
        setFlag(lastFlag, lastStrictMode)
    }

    override fun reset() {
        stop()
        releaseRecorder()
    }

    override fun setCallback(callback: AudioStreamCallback?) {
        listener = callback
    }

    override fun getSource(): AudioFormatInfo = getFormatInfo()

    /** 1: outgoing audio. */
    override fun getDirection(): Int = 1

    override fun getFormat(): Int = format

    /** The native encoders take mono audio. */
    override fun getChannels(): Int = 1

    override fun isRunning(): Boolean = lowLatency

    override fun isOpen(): Boolean = vad

    override fun getSampleRate(): Int = sampleRate

    /** The recorder's rate: VoxProcessor sizes its frames and opens the recorder with it. */
    override fun getBufferSize(): Int = sampleRate

    /** 1 while the native encoder runs, else 0. */
    override fun getState(): Int = if (minPackets > 0) 1 else 0

    override fun setCodec(codec: SortableItem?) {
        if (codec !== this.codec) {
            releaseRecorder()
            this.codec = codec
        }
    }

    /**
     * The recorder for this stream: the wearable of the codec item, or the phone's microphone.
     */
    override fun createEncoder(codec: SortableItem?): AudioDevice {
        setCodec(codec)
        if (!recorderMade) {
            recorder = if (codec != null) WearableAudioRecorder(codec) else PhoneRecorder()
            recorderMade = true
        }
        return recorder
    }

    private fun releaseRecorder() {
        if (recorderMade) {
            // cleared first: the recorder's onError on this release is not passed on
            recorderMade = false
            recorder.release()
        }
    }

    /**
     * Samples before the start wait in pending; after it they are encoded at once.
     */
    override fun writeSamples(data: ShortArray?) {
        if (data == null || data.isEmpty()) {
            return
        }
        val samples = amplify(data)
        var packet: ByteArray? = null
        synchronized(this) {
            if (minPackets > 0) {
                packet = encode(sampleRate, samples, 0)
            } else {
                val held = pending
                pending = if (held == null) samples.copyOf() else held + samples
            }
        }
        deliver(packet)
    }

    /** The samples with the amplifier's gain (+10 dB: 3.16 times), held to the 16-bit range. */
    private fun amplify(data: ShortArray): ShortArray {
        if (gain == 0) {
            return data
        }
        val factor = Math.pow(10.0, gain / 20.0)
        return ShortArray(data.size) { (data[it] * factor).toInt().coerceIn(-32768, 32767).toShort() }
    }

    /** Hears the recorder: its samples are encoded while the native encoder runs. */
    private val recorderListener = object : AudioListener {
        override fun onData(data: ShortArray) {
            var packet: ByteArray? = null
            synchronized(this@AudioRecorderBase) {
                if (minPackets > 0) {
                    packet = encode(sampleRate, amplify(data), 0)
                }
            }
            deliver(packet)
        }

        /** The recorder gave up (no audio in time). */
        override fun onFinished() {
            listener?.onStop()
        }

        /** The recorder was released by another than this stream. */
        override fun onError() {
            if (recorderMade) {
                listener?.onError()
            }
        }
    }

    override fun toString(): String {
        return "$name encoder ($sampleRate Hz, $framesPerPacket frames of $frameSize ms)"
    }
}
