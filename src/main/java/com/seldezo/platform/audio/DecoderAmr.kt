/*
 * Decodes byte packets pulled from the listener into PCM samples through native calls keyed by
 * sampleRate. writeData starts an AmrStartThread worker, and decodeSamples pulls and decodes one
 * packet per call. stop clears running and tears down the native decoder and the player. The
 * running flag and the object's monitor keep stop and a concurrent decode from overlapping the
 * native calls.
 */
package com.seldezo.platform.audio

import app.util.BufferPool
import com.seldezo.platform.ServiceLocator

class DecoderAmr internal constructor() : DecoderBase() {

    external fun nativeStart(sampleRate: Int): Int
    private external fun nativeStop(sampleRate: Int)
    private external fun nativeDecode(sampleRate: Int, samples: ByteArray?, gain: Int): ShortArray?
    external fun nativeGetSampleRate(codec: Int): Int

    internal var loopback = false

    override fun setPosition(position: Int) {
        // For example, position 100 gives packetSize 5, so getData returns five silence bytes.
        packetSize = position / 20
    }

    override fun setMuted(value: Boolean) {
        loopback = value
    }

    override fun getName(): String = "amr"

    override fun writeData(data: ByteArray, gain: Int, aec: Boolean) {
        this.gain = gain
        synchronized(this) {
            // A new worker starts only when none is alive, and the method then returns; if one is
            // already running, control falls through to onPause instead.
            if (!(worker?.isAlive ?: false)) {
                running = true
                worker = AmrStartThread(this, gain, aec)
                worker?.start()
                return
            }
        }
        listener?.onPause(this, context)
    }

    override fun getData(): ByteArray? {
            return if (packetSize > 0) {
                // The buffer holds one copy of silenceByte per packet, so its length is packetSize
                // times the one-byte pattern.
                val data = BufferPool.acquire(packetSize * silenceByte.size)
                for (i in 0 until packetSize) {
                    System.arraycopy(silenceByte, 0, data, i * silenceByte.size, silenceByte.size)
                }
                data
            } else {
                null
            }
        }

    override fun decodeSamples(): ShortArray? {
        var data: ByteArray? = null
        while (running && data == null) {
            data = listener?.onData(this, context)
            // A null packet from the listener ends this call at once with null, so the loop never
            // retries.
            if (data == null) {
                return null
            }
        }
        synchronized(this) {
            // running is checked again under the lock because stop clears it before taking the
            // lock; a decode that gets here after stop skips nativeDecode.
            if (!running) {
                return null
            }
            try {
                val samples = nativeDecode(sampleRate, data, gain)
                levelMeter?.addSamples(samples)
                return samples
            } catch (e: Throwable) {
                // decoding failed; the listener is notified below
            }
        }
        // This point is reached only when nativeDecode threw.
        listener?.onPause(this, context)
        return null
    }

    override fun stop() {
        // running is cleared before the lock is taken, so a decode thread still outside the lock
        // sees it and returns null.
        running = false
        synchronized(this) {
            worker = null
            try {
                nativeStop(sampleRate)
            } catch (e: Throwable) {
                ServiceLocator.getLogger().logError("Failed to stop decoder ($name)", e)
            }
            sampleRate = 0
        }
        player.stop()
    }

    companion object {
        private val silenceByte = byteArrayOf(124)
    }
}
