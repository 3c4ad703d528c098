/*
 * A store of named entries that can be opened, closed, listed, sized, copied, read by name and
 * written as bytes or chunks.
 */
package app.collections;

public interface DataStore {

    void close();

    boolean copyFile(String source, String target);

    boolean exists(String value);

    long getSize(String path);

    String getRoot();

    boolean isReady();

    boolean isWritable();

    String[] listFiles();

    void open();

    String readString(String path);

    boolean writeBytes(String filePath, byte[] data);

    boolean writeChunks(String filePath, byte[][] chunks);

}
