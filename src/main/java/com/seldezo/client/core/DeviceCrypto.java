package com.seldezo.client.core;

import android.util.Base64;

import shared.core.crypto.AesCipher;
import shared.core.crypto.RsaKeyPair;
import shared.core.crypto.RsaPrivateKey;
import shared.core.crypto.RsaPublicKey;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.Signature;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * This device's crypto as the sign-up uses it: an RSA key pair (SHA256withRSA signatures as
 * Base64 text, RSA/PKCS1 encryption), fresh AES keys, and AES/CBC/PKCS5 ciphers whose output
 * starts with the random IV.
 */
public class DeviceCrypto {
    private final SecureRandom random = new SecureRandom();
    private volatile RsaKeyPair keys;

    /** The device's RSA key pair, made (2048 bits) on first use. */
    public synchronized RsaKeyPair getRsaKeys() {
        if (keys == null) {
            try {
                KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
                g.initialize(2048, random);
                keys = new Keys(g.generateKeyPair());
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException("RSA is not available", e);
            }
        }
        return keys;
    }

    /** A new random 128-bit AES key. */
    public byte[] getAesKey() {
        byte[] key = new byte[16];
        random.nextBytes(key);
        return key;
    }

    public AesCipher createAesCipher(byte[] key) {
        return new Aes(key, random);
    }

    private static final class Keys implements RsaKeyPair, RsaPublicKey, RsaPrivateKey {
        private final KeyPair pair;

        Keys(KeyPair pair) {
            this.pair = pair;
        }

        @Override
        public RsaPublicKey getPublicKey() {
            return this;
        }

        @Override
        public RsaPrivateKey getPrivateKey() {
            return this;
        }

        @Override
        public String sign(byte[] data) {
            try {
                Signature s = Signature.getInstance("SHA256withRSA");
                s.initSign(pair.getPrivate());
                s.update(data);
                return Base64.encodeToString(s.sign(), Base64.NO_WRAP);
            } catch (GeneralSecurityException e) {
                return null;
            }
        }

        @Override
        public boolean verify(byte[] data, int start, int length, String signature) {
            if (data == null || signature == null) return false;
            try {
                Signature s = Signature.getInstance("SHA256withRSA");
                s.initVerify(pair.getPublic());
                s.update(data, start, length);
                return s.verify(Base64.decode(signature, Base64.NO_WRAP));
            } catch (GeneralSecurityException | IllegalArgumentException e) {
                return false;
            }
        }

        @Override
        public byte[] encrypt(byte[] data) {
            try {
                Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                c.init(Cipher.ENCRYPT_MODE, pair.getPublic());
                return c.doFinal(data);
            } catch (GeneralSecurityException e) {
                return null;
            }
        }

        @Override
        public byte[] decrypt(byte[] data) {
            try {
                Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                c.init(Cipher.DECRYPT_MODE, pair.getPrivate());
                return c.doFinal(data);
            } catch (GeneralSecurityException e) {
                return null;
            }
        }
    }

    private static final class Aes implements AesCipher {
        private final SecretKeySpec key;
        private final SecureRandom random;

        Aes(byte[] key, SecureRandom random) {
            this.key = new SecretKeySpec(key, "AES");
            this.random = random;
        }

        @Override
        public byte[] encrypt(byte[] data) {
            try {
                byte[] iv = new byte[16];
                random.nextBytes(iv);
                Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
                c.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
                byte[] body = c.doFinal(data);
                byte[] out = new byte[iv.length + body.length];
                System.arraycopy(iv, 0, out, 0, iv.length);
                System.arraycopy(body, 0, out, iv.length, body.length);
                return out;
            } catch (GeneralSecurityException e) {
                return null;
            }
        }

        @Override
        public byte[] decrypt(byte[] data, int start, int length) {
            if (data == null || length < 32) return null;
            try {
                Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
                c.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(data, start, 16));
                return c.doFinal(data, start + 16, length - 16);
            } catch (GeneralSecurityException e) {
                return null;
            }
        }
    }
}
