package com.seldezo.platform.audio

import app.audio.jitter.AudioEncoderPipeline
import app.codec.ByteTransform

/** The decryption stage of incoming audio: each chunk goes through the attached cipher. */
class AesDecryptor : AudioEncoderPipeline {
    @Volatile
    private var output: ByteTransform? = null

    override fun setOutput(output: ByteTransform?) {
        this.output = output
    }

    override fun isReady(): Boolean = output?.isValid() == true

    override fun encodeChunk(buffer: ByteArray?, offset: Int, length: Int): ByteArray? {
        val cipher = output ?: return null
        if (buffer == null || !cipher.isValid()) return null
        return cipher.decrypt(buffer, offset, length)
    }
}
