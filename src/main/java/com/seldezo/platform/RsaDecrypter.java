/*
 * Adapts an Rsa to TextEncoder for private-key decryption and signing, returning null and an empty
 * string when no Rsa was given.
 */
package com.seldezo.platform;

import app.codec.TextEncoder;

import com.seldezo.platform.crypto.Rsa;

public class RsaDecrypter implements TextEncoder {

	private Rsa rsa;
	
	public RsaDecrypter(Rsa rsa) {
		this.rsa = rsa;
	}
	
	@Override
	public byte[] decrypt(byte[] data)
	{
		return (rsa != null) ? rsa.decryptWithPrivateKey(data) : null;
	}
	
	@Override
	public String sign(byte[] data) {
		return (rsa != null) ? rsa.sign(data) : "";
	}

}
