/*
 * Runs PCM through a native automatic gain control instance in whatever chunk sizes the native
 * side accepts. The instance is created on the first applyAutoGain call. Incoming samples are
 * appended to tail, and the samples the native call returns are removed from tail's front, so
 * leftovers wait for the next call. flush pads and drains what remains, then destroys the
 * instance.
 */
package com.seldezo.platform.audio

import app.util.BufferPool

class WebRtcAgc(val sampleRate: Int, private val targetDB: Int) {
    private var nativeHandle: Long = 0
    private var tail: ShortArray = ShortArray(0)
    /**
     * This single-element array is passed to every native call, so whatever it holds carries over
     * from one call to the next.
     */
    private val captureLevel = IntArray(1)

    private external fun newAgc(rate: Int, targetDb: Int): Long
    private external fun applyGain(handle: Long, rate: Int, input: ShortArray, output: IntArray): ShortArray?
    private external fun destroyAgc(handle: Long)

    fun flush(): ShortArray {
        if (nativeHandle == 0L) {
            return ShortArray(0)
        }
        var result = ShortArray(0)
        do {
            if (!tail.isNotEmpty()) {
                break
            }
            // pad the remaining samples to a whole frame
            val length = if (sampleRate == 8000) 80 else 160
            if (length > tail.size) {
                tail = BufferPool.join(tail, ShortArray(length - tail.size))
            }
            val out = applyGain(nativeHandle, sampleRate, tail, captureLevel)
            if (out == null || out.isEmpty()) {
                break
            }
            result = BufferPool.join(result, out)
            // Exactly as many samples as were returned are dropped from the front of tail; an
            // empty result ends the loop so it cannot spin.
            tail = BufferPool.slice(tail, out.size, tail.size - out.size) ?: ShortArray(0)
        } while (true)
        // Once the handle is zeroed, the next applyAutoGain creates a fresh instance.
        if (nativeHandle != 0L) {
            destroyAgc(nativeHandle)
            nativeHandle = 0
        }
        return result
    }

    fun applyAutoGain(audio: ShortArray): ShortArray {
        if (nativeHandle == 0L) {
            // The target is passed as an absolute value, so -3 and 3 configure the same level.
            nativeHandle = newAgc(sampleRate, Math.abs(targetDB))
        }
        if (nativeHandle == 0L) {
            // If creation fails, audio passes through unchanged, and creation is tried again on
            // the next call.
            return audio
        }
        if (!audio.isNotEmpty()) {
            return audio
        }
        tail = BufferPool.join(tail, audio)
        val out = applyGain(nativeHandle, sampleRate, tail, captureLevel)
        if (out != null) {
            // When the native call returns null, tail keeps all its samples and an empty array is
            // returned.
            tail = BufferPool.slice(tail, out.size, tail.size - out.size) ?: ShortArray(0)
        }
        return out ?: ShortArray(0)
    }
}
