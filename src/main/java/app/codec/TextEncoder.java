package app.codec;

/**
 * Converts bytes to encoded bytes, and decodes bytes back into a String.
 */
public interface TextEncoder
{
	byte[] encode(byte[] data);

	String decode(byte[] data);
}
