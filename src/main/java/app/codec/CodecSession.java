package app.codec;

import app.audio.jitter.AudioEncoderPipeline;
import app.audio.jitter.AudioFilter;

/**
 * Bundles a name, header, version, encoder, filter, verifier and channel, plus helpers that
 * convert between bytes and text.
 */
public interface CodecSession
{
	String getName();

	byte[] getHeader();

	int getVersion();

	AudioEncoderPipeline getEncoder();

	AudioFilter getFilter();

	Verifier getVerifier();

	int getMaxSize();

	SecureChannel getChannel();

	void setLevel(int value);

	byte[] encode(byte[] input, int length, int index);

	byte[] decode(byte[] data);

	String decodeToString(byte[] data, int start, int length);

	byte[] toBytes(String value);

	String toText(byte[] data);

	ByteTransform createTransform(byte[] mouth);
}
