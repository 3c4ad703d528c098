package app.codec;

/**
 * The public half of an RSA key: read from its text form, encrypts (AES keys) for its owner and
 * checks a byte range against a signature made by the private half.
 */
public interface Verifier
{
	boolean isValid();

	String getPublicKey();

	byte[] encryptKey(byte[] data);

	boolean deserialize(String publicKey);

	boolean verify(byte[] data, int start, int length, String signature);
}
