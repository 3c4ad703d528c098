package com.seldezo.platform.audio

import app.audio.jitter.AudioFilter
import app.codec.ByteTransform

/**
 * The encryption stage of outgoing audio: each packet goes through the attached cipher (the
 * session's AES transform). Without a usable cipher nothing is produced, so no packet leaves
 * unencrypted.
 */
class AesEncryptor : AudioFilter {
    @Volatile
    private var output: ByteTransform? = null

    override fun setOutput(output: ByteTransform?) {
        this.output = output
    }

    override fun process(data: ByteArray?): ByteArray? {
        val cipher = output ?: return null
        if (data == null || !cipher.isValid()) return null
        return cipher.encrypt(data)
    }
}
