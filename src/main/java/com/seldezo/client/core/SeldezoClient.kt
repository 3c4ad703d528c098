package com.seldezo.client.core

import app.codec.SecureChannel

/**
 * This client's RSA key pair as the message code uses it: keys wrapped for this device are
 * unwrapped with it.
 */
object SeldezoClient {
    /** The device key pair: the session's signing key, whose public half the status sends out. */
    class KeyPair internal constructor(private val keys: SecureChannel) {
        fun publicKey(): KeyAccess = KeyAccess(keys)
    }

    /** Unwraps data that was wrapped for this device's key. */
    class KeyAccess internal constructor(private val keys: SecureChannel) {
        fun decodeBytes(data: ByteArray?): ByteArray? = if (data == null) null else keys.getSigner().decrypt(data)
    }

    @JvmStatic
    fun getRSAKeyPair(): KeyPair = KeyPair(ClientSession.getSigningKey())
}
