package app.codec;

/**
 * Signs data, and checks a password or a byte range against a stored value.
 */
public interface Verifier
{
	boolean isValid();

	String getAlgorithm();

	byte[] sign(byte[] data);

	boolean verify(String password);

	boolean verify(byte[] data, int start, int length, String stored);
}
