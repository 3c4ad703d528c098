package app.codec;

/**
 * Exposes the verifier and text encoder, and whether traffic is encrypted.
 */
public interface SecureChannel
{
	Verifier getVerifier();

	TextEncoder getTextEncoder();

	boolean isEncrypted();
}
