package app.codec;

/**
 * The private half of an RSA key: decrypts what its public half encrypted, and signs bytes (the
 * signature as text).
 */
public interface TextEncoder
{
	byte[] decrypt(byte[] data);

	String sign(byte[] data);
}
