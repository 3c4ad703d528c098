/*
 * Adapts a FileStore to the DataStore interface. When given a non-empty directory, it builds a
 * DirectoryStorage and hands it the slash-terminated path through delete. When the directory is
 * empty, it keeps no store, and each operation falls back to false, null, 0, an empty string or
 * nothing. readString returns the store root joined to the name through BufferPool.combine, not
 * the file's contents.
 */
package app.collections;

import app.util.BufferPool;

import com.seldezo.platform.DirectoryStorage;
import com.seldezo.platform.MediaUtils;

public class FileStoreAdapter implements DataStore {
    private FileStore store;
    private boolean writable;

    public FileStoreAdapter(String distDir, boolean flag) {
        if (!MediaUtils.isEmpty(distDir)) {
            // Appends a trailing slash only when one is missing: "data" becomes "data/", while
            // "data/" stays as it is.
            String path = !distDir.endsWith("/") ? distDir + "/" : distDir;
            store = new DirectoryStorage();
            store.delete(path);
        }
        // The flag is kept whether or not a store was built, so isWritable can return true while
        // isReady returns false.
        writable = flag;
    }

    @Override
    public boolean exists(String name) {
        if (store != null) {
            return store.exists(name);
        }
        return false;
    }

    @Override
    public String[] listFiles() {
        if (store != null) {
            return store.listFiles();
        }
        // Without a store this returns null rather than an empty array.
        return null;
    }

    @Override
    public boolean isReady() {
        return store != null;
    }

    @Override
    public void close() {
        if (store != null) {
            store.close();
        }
    }

    @Override
    public boolean isWritable() {
        return writable;
    }

    @Override
    public void open() {
        if (store != null) {
            // create runs before open on every call, and neither result is checked.
            store.create();
            store.open();
        }
    }

    @Override
    public String readString(String name) {
        if (store != null) {
            return BufferPool.combine(store.getRoot(), name);
        }
        // Without a store this returns an empty string rather than null.
        return "";
    }

    @Override
    public boolean writeBytes(String name, byte[] data) {
        if (store != null) {
            return store.writeBytes(name, data);
        }
        return false;
    }

    @Override
    public long getSize(String name) {
        if (store != null) {
            return store.getSize(name);
        }
        return 0;
    }

    @Override
    public boolean writeChunks(String name, byte[][] data) {
        if (store != null) {
            return store.writeChunks(name, data);
        }
        return false;
    }

    @Override
    public boolean copyFile(String source, String target) {
        if (store != null) {
            return store.copyFile(source, target);
        }
        return false;
    }

    @Override
    public String getRoot() {
        if (store != null) {
            return store.getRoot();
        }
        return "";
    }
}
