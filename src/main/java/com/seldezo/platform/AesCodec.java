/*
 * Adapts the Aes cipher to the ByteTransform interface and keeps the key it was built with. A null
 * key creates no cipher, so encrypt and decrypt then return null and isValid reports false.
 */
package com.seldezo.platform;

import app.codec.ByteTransform;

import com.seldezo.platform.crypto.Aes;

public class AesCodec implements ByteTransform {
    private Aes cipher;
    private byte[] key;

    public AesCodec(byte[] key) {
        if (key != null) {
            cipher = new Aes();
            cipher.setKey(key);
            this.key = key;
        }
    }

    @Override
    public byte[] encrypt(byte[] buf) {
        // Encrypts the whole buffer starting at offset 0, and a null buffer yields null.
        return ((buf == null) || (cipher == null)) ? null : cipher.encrypt(buf, 0, buf.length, 0);
    }

    @Override
    public byte[] getKey() {
        return key;
    }

    public Aes getCipher() { return cipher; }

    @Override
    public byte[] decrypt(byte[] buf, int offset, int length) {
        return ((buf == null) || (cipher == null)) ? null : cipher.decrypt(buf, offset, length);
    }

    @Override
    public boolean isValid() {
        return (cipher != null) && cipher.isValid();
    }
}
