/*
 * Wraps a native AES object whose handle lives in nativeAes, so the native side, not this class,
 * holds the key and does the work. Loading the class runs nativeConfig once in the companion
 * initializer, before any instance calls nativeSetup. Every public call forwards to its external
 * counterpart and catches any Throwable, turning failure into a fallback value: null for byte
 * results, false for flags and 0 for the block size. Callers never see those errors, so they must
 * check the fallbacks or isValid.
 */
package com.seldezo.platform.crypto

import com.seldezo.client.core.AppLog
import com.seldezo.platform.AppGlobals

/**
 * A wrapper for the native AES implementation.
 */
class Aes {

    // Used by native code.
    @Suppress("unused")
    private var nativeAes: Long = 0

    /**
     * Setup failure is swallowed, so constructing an instance never throws here even if the native
     * object could not be created.
     */
    init {
        try {
            nativeSetup()
        }
        catch (ignored: Throwable) {
        }
    }

    /**
     * Releases the native resources of this object.
     */
    fun Release() {
        try {
            nativeRelease()
        }
        catch (ignored: Throwable) {
        }
    }

    /**
     * Works on the bytes of the given array from offset over size; a thrown native error also
     * comes back as null.
     */
    fun decrypt(rijndael: ByteArray?, offset: Int, size: Int): ByteArray? {
        return try {
            nativeDecrypt(rijndael, offset, size)
        }
        catch (ignored: Throwable) {
            null
        }
    }

    /**
     * payloadOffset is passed through unchanged along with the range; as in decrypt, a thrown
     * native error becomes null.
     */
    fun encrypt(buffer: ByteArray?, offset: Int, size: Int, payloadOffset: Int): ByteArray? {
        return try {
            nativeEncrypt(buffer, offset, size, payloadOffset)
        }
        catch (ignored: Throwable) {
            null
        }
    }

    fun finalize() {
        try {
            nativeFinalize()
        }
        catch (ignored: Throwable) {
        }
    }

    fun generateKey(): Boolean {
        return try {
            nativeGenerateKey()
        }
        catch (ignored: Throwable) {
            false
        }
    }

    val blockSize: Int
        get() {
            return try {
                nativeGetBlockSize()
            }
            catch (ignored: Throwable) {
                0
            }
        }

    /**
     * @return Текущий ключ Rijndael.
     */
    fun getKey(): ByteArray? {
        return try {
            nativeGetKey()
        }
        catch (ignored: Throwable) {
            null
        }
    }

    /**
     * Проверяет, валиден ли класс в данный момент.
     */
    val isValid: Boolean
        get() {
            return try {
                nativeIsValid()
            }
            catch (ignored: Throwable) {
                false
            }
        }

    fun setKey(key: ByteArray?): Boolean {
        return try {
            nativeSetKey(key)
        }
        catch (ignored: Throwable) {
            false
        }
    }

    private external fun nativeSetup()

    private external fun nativeRelease()

    private external fun nativeDecrypt(buffer: ByteArray?, offset: Int, size: Int): ByteArray?

    private external fun nativeEncrypt(buffer: ByteArray?, offset: Int, size: Int,
                                       payloadOffset: Int): ByteArray?

    private external fun nativeFinalize()

    private external fun nativeGenerateKey(): Boolean

    private external fun nativeGetBlockSize(): Int

    private external fun nativeGetKey(): ByteArray?

    private external fun nativeIsValid(): Boolean

    private external fun nativeSetKey(key: ByteArray?): Boolean

    companion object {

        @JvmStatic
        private external fun nativeConfig(): Boolean

        /**
         * Runs when the class is initialized. A false result is logged to the file store, and a
         * thrown error, such as an unlinked native method, is logged through AppLog instead.
         */
        init {
            try {
                if (!nativeConfig()) {
                    AppGlobals.getFileStore().logError("Failed to initialize aes class (config call failed)", null)
                }
            }
            catch (t: Throwable) {
                AppLog.logException("Failed to initialize aes class", "entry", "Failed to initialize aes class", t)
            }

        }
    }
}
