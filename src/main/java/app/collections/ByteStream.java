/*
 * A readable, writable, seekable byte stream where read and write report counts and seek and skip
 * report success.
 */
package app.collections;

public interface ByteStream {

    void close();

    void flush();

    boolean isOpen();

    int length();

    int read(byte[] dest, int offset, int length);

    boolean seekTo(long offset);

    boolean skipBytes(int bytes);

    int write(byte[] value);

    int write(byte[] value, int offset, int length);

    void rewind();
}
