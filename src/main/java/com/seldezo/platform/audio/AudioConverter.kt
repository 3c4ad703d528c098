/*
 * Wraps a native converter instance, created for an input and output sample rate and held as an
 * integer handle; convert hands samples to it and close deletes it and zeroes the handle.
 */
package com.seldezo.platform.audio

class AudioConverter(sampleRateIn: Int, sampleRateOut: Int) {
    private var handle = newInstance(sampleRateIn, sampleRateOut)

    private external fun newInstance(sampleRateIn: Int, sampleRateOut: Int): Int

    private external fun deleteInstance(handle: Int): Int

    private external fun process(handle: Int, input: ShortArray?): ShortArray?

    fun close() {
        deleteInstance(handle)
        handle = 0
    }

    fun convert(samples: ShortArray?): ShortArray? {
        // Null or empty arrays skip the native call and come back as the same reference.
        if (samples != null && samples.isNotEmpty()) {
            return process(handle, samples)
        }
        return samples
    }
}
