/*
 * Defines a profile cache that can be checked, stopped and capped in size, that returns a
 * RefCounted for each profile request taking a PictureListener, target and cancel flag, and that
 * records entries or raw bytes by name, files version, type and timestamp.
 */
package app.picture.cache;

import app.collections.FlagHolder;

public interface ProfileCacheService
{
    boolean isRunning();

    RefCounted requestProfile(Contact profile, String filesVersion, PictureListener callback, Object target, FlagHolder cancel);

    RefCounted requestProfileAt(String name, String filesVersion, int type, long profileTimestamp, String url, PictureListener callback, Object target, FlagHolder cancel);

    void setMaxEntries(int entries);

    void stop();

    void saveProfileEntry(String name, String filesVersion, int type);

    void saveProfileEntryAt(String name, String filesVersion, int type, long profileTimestamp);
    
    void saveProfileBytes(String name, String filesVersion, int type, long profileTimestamp, byte[] data);
}
