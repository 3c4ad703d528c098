/*
 * Supplies a SecureChannel backed by one RSA key pair generated in the constructor. Signing and
 * decryption go through an RsaDecrypter and verification through an RsaKeyHandler, both wrapping
 * that same Rsa.
 */
package com.seldezo.platform;

import app.codec.SecureChannel;
import app.codec.TextEncoder;
import app.codec.Verifier;

import com.seldezo.platform.crypto.Rsa;

public class CryptoProvider implements SecureChannel {

	private Rsa rsa = new Rsa();
	private RsaKeyHandler verifier;
	private RsaDecrypter decrypter;
	
	/**
	 * Key generation runs in the constructor. Verifier and decrypter share this one Rsa.
	 */
	public CryptoProvider() {
		rsa.generateKeyPair();
		verifier = new RsaKeyHandler(rsa);
		decrypter = new RsaDecrypter(rsa);
	}
	
	@Override
	public boolean isReady() {
		return rsa != null;
	}

	@Override
	public TextEncoder getSigner() {
		return decrypter;
	}

	@Override
	public Verifier getVerifier() {
		return verifier;
	}

}
