/*
 * A file store that is created and opened, then offers per-id existence, size, writes and copies,
 * plus commit and total size.
 */
package app.collections;

public interface FileStore {

    void close();

    boolean copyFile(String source, String target);

    boolean create();

    void commit();

    void delete(String version);

    boolean exists(String id);

    long getSize(String id);

    long getTotalSize();

    String getRoot();

    boolean open();

    String[] listFiles();

    boolean writeBytes(String id, byte[] data);

    boolean writeChunks(String id, byte[][] data);
}
