package com.seldezo.platform

import app.codec.Verifier
import com.seldezo.platform.crypto.Rsa

/**
 * The public half of an RSA key: this client's own (sharing its Rsa with the signer), or a peer's
 * read from its text form with [deserialize]. Encrypts AES keys for the key's owner and verifies
 * the owner's signatures.
 */
class RsaKeyHandler(private val rsa: Rsa) : Verifier {

    /** A handler with a key of its own, to be read with [deserialize]. */
    constructor() : this(Rsa())

    override fun isValid(): Boolean = rsa.isValid

    /** The public key as text (Base64 of its X.509 form), or null. */
    override fun getPublicKey(): String? = rsa.serializePublicKey()

    override fun encryptKey(data: ByteArray?): ByteArray? = rsa.encryptWithPublicKey(data)

    /** Reads the public key from its text form; false when it is no key. */
    override fun deserialize(publicKey: String?): Boolean = rsa.restorePublicKey(publicKey)

    override fun verify(data: ByteArray?, start: Int, length: Int, signature: String?): Boolean =
        rsa.verify(data, start, length, signature)
}
