/*
 * Implements DataStore on the shared AppStorage instance. Every name is prepended with the prefix
 * given at construction, and listFiles strips the prefix from the names it returns. The class
 * keeps no state beyond the prefix: isReady and isWritable always return true, open and close do
 * nothing, and getRoot is always empty.
 */
package app.collections;

import com.seldezo.platform.AppStorage;

public class PrefixedStore implements DataStore {

    private String prefix;

    public PrefixedStore(String prefix) {
        this.prefix = prefix;
    }

    @Override
    public boolean exists(String name) {
        return AppStorage.getInstance().deleteFile(this.prefix + name);
    }

    @Override
    public String[] listFiles() {
        String[] names = AppStorage.getInstance().listFiles(this.prefix);
        if (names != null) {
            int size = names.length;
            // Rewrites the returned array in place, cutting by the prefix's length, so prefix
            // "img_" turns "img_a.png" into "a.png". This relies on every listed name beginning
            // with the prefix.
            for (int index = 0; index < size; ++index) {
                String name = names[index];
                if (this.prefix != null) {
                    name = name.substring(this.prefix.length());
                }
                names[index] = name;
            }
        }
        return names;
    }

    @Override
    public String readString(String name) {
        // Returns the file path AppStorage gives for the prefixed name, not the file's contents.
        return AppStorage.getInstance().getFilePath(this.prefix + name);
    }

    @Override
    public boolean writeBytes(String name, byte[] data) {
        return AppStorage.getInstance().putBytes(this.prefix + name, data);
    }

    @Override
    public boolean writeChunks(String name, byte[][] data) {
        return AppStorage.getInstance().putChunks(this.prefix + name, data);
    }

    @Override
    public boolean copyFile(String source, String target) {
        return AppStorage.getInstance().renameFile(this.prefix + source, this.prefix + target);
    }

    @Override
    public long getSize(String name) {
        // The size comes from AppStorage for the prefixed name, so "a" is looked up as prefix +
        // "a".
        return AppStorage.getInstance().getFileSize(this.prefix + name);
    }

    @Override
    public String getRoot() {
        return "";
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public void close() {
    }

    @Override
    public boolean isWritable() {
        return true;
    }

    @Override
    public void open() {
    }
}
