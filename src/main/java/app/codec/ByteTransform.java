package app.codec;

/**
 * The ranged transform reads size bytes of data from start.
 */
public interface ByteTransform
{
	boolean isValid();

	byte[] transform(byte[] data);

	byte[] transform(byte[] data, int start, int size);

	byte[] finish();
}
