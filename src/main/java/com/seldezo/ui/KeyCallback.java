/*
 * Receives two decrypted byte arrays, a key and an HMAC value, or notice that it was closed.
 */
package com.seldezo.ui;

interface KeyCallback {
	void onKeys(byte[] decryptedKey, byte[] decryptedHmac);
	void onClosed();
}
