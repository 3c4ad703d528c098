package app.codec;

/**
 * This device's RSA key: its public half (verifier) and its private half (signer), and whether
 * the key is there.
 */
public interface SecureChannel
{
	Verifier getVerifier();

	TextEncoder getSigner();

	boolean isReady();
}
