/*
 * Transforms a byte array, either whole or a given range under an integer mode.
 */
package app.collections;

public interface ByteCodec {

    byte[] encode(byte[] bytes);

    byte[] encodeRange(byte[] bytes, int offset, int limit, int mode);
}
