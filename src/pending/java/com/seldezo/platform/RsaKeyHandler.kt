package com.seldezo.platform

import app.codec.Verifier
import com.seldezo.platform.crypto.Rsa

/**
 * Signs with this client's RSA key and verifies signatures with a peer's public key (set through
 * [verify] with the key text).
 */
class RsaKeyHandler(private val rsa: Rsa) : Verifier {

    /** A handler with a key of its own, for verifying a peer's signatures. */
    constructor() : this(Rsa())

    override fun isValid(): Boolean = rsa.isValid

    override fun getAlgorithm(): String = "RSA"

    /** The signature of data (the text Rsa.sign gives, as bytes), or null. */
    override fun sign(data: ByteArray?): ByteArray? = rsa.sign(data)?.toByteArray(Charsets.US_ASCII)

    /** Takes password as the peer's public key to verify against; false when it is no key. */
    override fun verify(password: String?): Boolean = rsa.restorePublicKey(password)

    override fun verify(data: ByteArray?, start: Int, length: Int, stored: String?): Boolean =
        rsa.verify(data, start, length, stored)
}
