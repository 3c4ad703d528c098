/*
 * Wraps a native RSA key pair whose handle lives in nativeRsa. Loading the class runs nativeConfig
 * once, and each instance then calls nativeSetup. After that, keys are either generated with the
 * configured size or restored from strings. Every public method forwards to one external function
 * and turns any Throwable into null or false, so callers detect failure only through those values.
 * Public keys travel as strings through serializePublicKey and restorePublicKey, and signatures
 * are strings made by sign and checked by verify.
 */
package com.seldezo.platform.crypto

import com.seldezo.client.core.AppLog
import com.seldezo.client.core.ServiceLocator
import com.seldezo.platform.AppGlobals

/**
 * A wrapper for the native RSA implementation.
 */
class Rsa {

    // Used by native code.
    @Suppress("unused")
    private var nativeRsa: Long = 0

    /**
     * A failed setup is swallowed: the instance still exists, and isValid is how callers learn
     * what the native side reports.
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

    fun decryptWithPrivateKey(data: ByteArray?): ByteArray? {
        return try {
            nativeDecryptWithPrivateKey(data)
        }
        catch (ignored: Throwable) {
            null
        }
    }

    fun encryptWithPublicKey(data: ByteArray?): ByteArray? {
        return try {
            nativeEncryptWithPublicKey(data)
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

    /**
     * The key size is read from ServiceLocator settings on every call, so a changed setting
     * affects the next generated pair. Any error, including one raised while reading the settings,
     * yields false.
     */
    fun generateKeyPair(): Boolean {
        return try {
            nativeGenerateKeyPair(ServiceLocator.getSettings().getKeySize())
        }
        catch (ignored: Throwable) {
            false
        }
    }

    /**
     * Checks whether the native instance is valid.
     *
     * @return Value `true` if the native instance reports itself valid.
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

    /**
     * Parses a private key from its string form; false covers both a false native result and a
     * thrown error.
     */
    fun restorePrivateKey(key: String?): Boolean {
        return try {
            nativeRestorePrivateKey(key)
        }
        catch (ignored: Throwable) {
            false
        }
    }

    fun restorePublicKey(key: String?): Boolean {
        return try {
            nativeRestorePublicKey(key)
        }
        catch (ignored: Throwable) {
            false
        }
    }

    fun serializePublicKey(): String? {
        return try {
            nativeSerializePublicKey()
        }
        catch (ignored: Throwable) {
            null
        }
    }

    /**
     * Returns the signature as a String, the same form verify takes back.
     */
    fun sign(data: ByteArray?): String? {
        return try {
            nativeSign(data)
        }
        catch (ignored: Throwable) {
            null
        }
    }

    /**
     * The range starting at offset and running for length bytes is passed to the native side with
     * the signature; a thrown error reads as a failed check.
     */
    fun verify(data: ByteArray?, offset: Int, length: Int, signature: String?): Boolean {
        return try {
            nativeVerify(data, offset, length, signature)
        }
        catch (ignored: Throwable) {
            false
        }
    }

    private external fun nativeSetup()

    private external fun nativeRelease()

    private external fun nativeDecryptWithPrivateKey(data: ByteArray?): ByteArray?

    private external fun nativeEncryptWithPublicKey(data: ByteArray?): ByteArray?

    private external fun nativeFinalize()

    private external fun nativeGenerateKeyPair(keySize: Int): Boolean

    private external fun nativeIsValid(): Boolean

    private external fun nativeRestorePrivateKey(data: String?): Boolean

    private external fun nativeRestorePublicKey(data: String?): Boolean

    private external fun nativeSerializePublicKey(): String?

    private external fun nativeSign(data: ByteArray?): String?

    private external fun nativeVerify(data: ByteArray?, offset: Int, size: Int, sign: String?): Boolean

    companion object {

        @JvmStatic
        private external fun nativeConfig(): Boolean

        /**
         * Runs once when the class is initialized. A false result goes to the file store log and a
         * thrown error to AppLog, and in both cases class loading still succeeds.
         */
        init {
            try {
                if (!nativeConfig()) {
                    AppGlobals.getFileStore().logError("Failed to initialize rsa class (config call failed)", null)
                }
            }
            catch (t: Throwable) {
                AppLog.logException("Failed to initialize rsa class", "entry", "Failed to initialize rsa class", t)
            }

        }
    }

}
