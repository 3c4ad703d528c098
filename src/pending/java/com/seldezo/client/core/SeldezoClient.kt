package com.seldezo.client.core

/**
 * This client's RSA key pair as the message code uses it: keys wrapped for this device are
 * unwrapped with it.
 */
object SeldezoClient {
    /** The device key pair (DeviceCrypto's). */
    class KeyPair internal constructor(private val keys: shared.core.crypto.RsaKeyPair) {
        fun publicKey(): KeyAccess = KeyAccess(keys)
    }

    /** Unwraps data that the server wrapped for this device's key. */
    class KeyAccess internal constructor(private val keys: shared.core.crypto.RsaKeyPair) {
        fun decodeBytes(data: ByteArray?): ByteArray? = if (data == null) null else keys.getPrivateKey().decrypt(data)
    }

    @JvmStatic
    fun getRSAKeyPair(): KeyPair = KeyPair(Analytics.getCrypto().getRsaKeys())
}
