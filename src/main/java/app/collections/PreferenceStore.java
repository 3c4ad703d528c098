package app.collections;

public interface PreferenceStore {
    boolean containsKey(String id);

    boolean hasValue(String id);

    byte[] getBytes(String id);

    String[] getStringArray(String id);

    long getLong(String id);

    int getInt2(String id, int defaultValue);

    String getRawString(String key);

    String getString(String id);

    boolean isEmptyValue(String id);

    void remove(String key);

    boolean renameKey(String source, String target);

    boolean putBytes(String key, byte[] value);

    boolean putChunks(String key, byte[][] value);

    boolean putInt(String key, int value);

    boolean putString(String key, String value);

    // The same store under the names its implementation (AppStorage) gives them: preference
    // lookups, and the files kept in the app's files directory.

    boolean contains(String key);

    int getInt(String key, int def);

    String getFilePath(String key);

    boolean fileExists(String key);

    String[] listFiles(String prefix);

    long getFileSize(String key);

    boolean deleteFile(String key);

    boolean renameFile(String key, String target);

}
