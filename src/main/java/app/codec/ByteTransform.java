package app.codec;

/**
 * An AES cipher over one key: encrypt gives [IV][ciphertext], decrypt reads size bytes of such
 * data from start.
 */
public interface ByteTransform
{
	boolean isValid();

	byte[] encrypt(byte[] data);

	byte[] decrypt(byte[] data, int start, int size);

	byte[] getKey();
}
