package app.codec;

import app.audio.jitter.AudioEncoderPipeline;
import app.audio.jitter.AudioFilter;

/**
 * The crypto helpers: random numbers, names and AES keys, MD5, Base64 text of bytes, the RSA key
 * size, and the makers of the device key, public keys, AES ciphers and the audio cipher stages.
 */
public interface CodecSession
{
	String generate();

	byte[] getAesKey();

	int nextRequestCode();

	AudioEncoderPipeline createPipeline();

	AudioFilter createEncryptor();

	Verifier createVerifier();

	int getKeySize();

	SecureChannel getSecureChannel();

	void setKeySize(int value);

	/** The MD5 digest of length bytes of data from offset. */
	byte[] encode(byte[] data, int offset, int length);

	/** The MD5 digest of data. */
	byte[] hash(byte[] data);

	String toText(byte[] data, int offset, int count);

	byte[] toBytes(String value);

	String toText(byte[] data);

	ByteTransform createTransform(byte[] key);
}
