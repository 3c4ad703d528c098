/*
 * Indexes profile files kept in a DataStore and reads and writes contact profiles through it. Two
 * lists hold the same keys: sortedKeys in name-comparator order for lookups by name, and
 * timestamps in file-comparator order, whose first entry is dropped when more than maxEntries keys
 * exist. open sets the store and schedules loadFromDisk, which builds the lists away from the
 * lock, merges them, clears loading and wakes threads waiting on lock; saves and loads are refused
 * until then. Shared state is guarded by lock, file work runs outside it, and results apply only
 * while profiles is still the same store.
 */
package app.picture.cache;

import app.util.BufferPool;

import com.seldezo.client.core.Dispatcher;
import com.seldezo.platform.DirectoryStorage;
import com.seldezo.platform.FileStream;
import com.seldezo.platform.ObjectList;
import com.seldezo.platform.PowerManagerImpl;
import com.seldezo.platform.SortComparator;
import com.seldezo.platform.Strings;
import com.seldezo.platform.TimeUtils;

import app.collections.ByteStream;
import app.collections.DataStore;
import app.collections.FileStore;
import app.collections.FlagHolder;
import app.collections.ItemList;
import app.collections.StringUtils;
import app.collections.WaitSignal;

import java.util.ArrayList;

import org.json.JSONObject;

public class DiskProfileCache {

    /**
     * Fixed at 1000 in the constructor; the 1001st key causes one entry to be dropped.
     */
    private final int maxEntries;
    /**
     * Replaced on each open that starts a load; saves, loads and requests do nothing once its
     * value is true.
     */
    private FlagHolder cancelFlag;
    private DataStore profiles;
    /**
     * True from open until loadFromDisk merges its lists; isReady, saveProfile and loadProfile
     * treat the cache as unusable meanwhile, and runPendingTasks waits on it.
     */
    private boolean loading;
    /**
     * Same keys as sortedKeys in file-comparator order; index 0 is the entry evicted first.
     */
    private final ItemList timestamps;
    /**
     * Keys in name-comparator order, searched with a key built from a name.
     */
    private final ItemList sortedKeys;
    /**
     * Lookups taken from the front, in the order they were added, by runPendingTasks.
     */
    private final ArrayList<PendingCacheLookup> pendingTasks;
    /**
     * Monitor for every field above and the object notified when loading ends.
     */
    private final WaitSignal lock;

    public DiskProfileCache() {
        timestamps = new ObjectList();
        sortedKeys = new ObjectList();
        pendingTasks = new ArrayList<PendingCacheLookup>();
        lock = new WaitSignal();
        maxEntries = 1000;
    }

    /**
     * With no store or one not ready, the callback is dispatched at once and nothing opens; a
     * later open while a store is set also dispatches at once.
     */
    public void open(DataStore store, Dispatcher dispatcher, Runnable callback) {
        if (store != null && store.isReady()) {
            synchronized (lock) {
                if (profiles != null) {
                    // Already open
                    Dispatcher.dispatch(callback, dispatcher);
                    return;
                }
                // Load from disk
                final DataStore finalStore = store;
                // profiles is set before loading so later calls see the cache as opened, while
                // loading keeps them out until the lists are built.
                profiles = finalStore;
                // A fresh flag per load lets loadFromDisk and pending work tell whether they still
                // belong to the current open.
                final FlagHolder cancel = new FlagHolder(false);
                cancelFlag = cancel;
                timestamps.reset();
                this.loading = true;
                PowerManagerImpl.getInstance().schedule(
                    () -> loadFromDisk(finalStore, cancel, dispatcher, callback),
                    "disk profile cache init");
                return;
            }
        }
        Dispatcher.dispatch(callback, dispatcher);
    }

    /**
     * Runs on a scheduled background job. Keys are collected into local lists without the lock so
     * lookups are not blocked during the scan, and the callback is dispatched whether or not the
     * results are used.
     */
    private void loadFromDisk(final DataStore store, final FlagHolder cancel, final Dispatcher dispatcher, final Runnable callback) {
        store.open();

        ItemList newTimestamps = new ObjectList();
        ItemList newSortedKeys = new ObjectList();

        String[] files = store.listFiles();
        if (files != null) {
            SortComparator fileComparator = CacheKeyFactory.getOrCreateFileComparator();
            SortComparator keyComparator = CacheKeyFactory.getOrCreateNameComparator();
            for (int i = 0; i < files.length; i++) {
                // Cancellation stops the scan; the partial lists are then discarded by the check
                // after the loop.
                if (cancel.getValue()) {
                    break;
                }

                String key = files[i];
                // Only valid key names with a nonzero size enter the index.
                if (CacheKeyFactory.isValidKey(key)) {
                    long fileSize = store.getSize(key);
                    if (fileSize > 0) {
                        int exists = newSortedKeys.binarySearch(keyComparator, key);
                        String removedFile = null;
                        // A key is new unless the search position holds an entry the name
                        // comparator calls equal; a new key goes into both lists at its own search
                        // position.
                        if ((exists < 0) || (exists >= newSortedKeys.size()) || (keyComparator.compare(key, newSortedKeys.get(exists)) != 0)) {
                            newSortedKeys.insertAt(key, exists);
                            int findIndexSorted = newTimestamps.binarySearch(fileComparator, key);
                            newTimestamps.insertAt(key, findIndexSorted);
                            // Example: with 1000 keys indexed, the 1001st insert drops
                            // timestamps[0] and removes that same key from sortedKeys, leaving
                            // 1000.
                            if (newSortedKeys.size() > maxEntries) {
                                removedFile = (String)newTimestamps.get(0);
                                newTimestamps.remove(0);
                                BufferPool.removeSorted(keyComparator, newSortedKeys, removedFile);
                            }
                        } else {
                            // Already exists
                            store.exists(key);
                        }
                        if (removedFile != null) {
                            store.exists(removedFile);
                        }
                    } else {
                        // If the file is empty, remove it
                        store.exists(key);
                    }
                } else {
                    // Unrecognized file name
                    if (!store.isWritable()) {
                        store.exists(key);
                    }
                }
            }
        }

        synchronized (lock) {
            // Results apply only if no later open replaced the store and the load was not
            // cancelled; notifyAll wakes awaitReady and runPendingTasks.
            if (profiles == store && !cancel.getValue()) {
                loading = false;
                timestamps.mergeFrom(newTimestamps);
                sortedKeys.mergeFrom(newSortedKeys);
                try {
                    lock.notifyAll();
                } catch (Throwable ignored) {
                }
            }
        }

        Dispatcher.dispatch(callback, dispatcher);
    }

    /**
     * Drains pendingTasks one at a time: under the lock it checks the store and flag, waits out
     * loading and takes the head, then delivers outside the lock so a lookup's file work does not
     * block other callers. It returns when the queue is empty, the store has changed or cancel is
     * set.
     */
    private void runPendingTasks(DataStore store, FlagHolder cancel) {
        if (cancel.getValue()) {
            return;
        }
        while (true) {
            PendingCacheLookup lookup = null;
            synchronized (lock) {
                if (profiles != store || cancel.getValue()) {
                    return;
                }
                while (loading) {
                    try {
                        // wait releases lock while blocked, so loadFromDisk can enter and clear
                        // loading.
                        lock.wait(Long.MAX_VALUE);
                    } catch (Throwable ignored) {
                    }
                }
                if (pendingTasks.isEmpty()) {
                    break;
                }
                lookup = pendingTasks.get(0);
                pendingTasks.remove(0);
            }
            lookup.deliver(this);
            if (cancel.getValue()) {
                break;
            }
        };
    }

    // Forgets all cached keys and deletes the cached profile files
    public void clearProfiles(final String filesVersion) {
        // The index lists are emptied under the lock first so lookups miss at once; the file work
        // runs later on a new DirectoryStorage, and profiles and loading are left untouched.
        synchronized (lock) {
            timestamps.reset();
            sortedKeys.reset();
        }
        PowerManagerImpl.getInstance().schedule(
            () -> {
                FileStore storage = new DirectoryStorage();
                storage.delete(filesVersion);
                String[] files = storage.listFiles();
                if (files == null) {
                    return;
                }
                for (int i = 0; i < files.length; i++) {
                    String name = files[i];
                    if (CacheKeyFactory.isValidKey(name)) {
                        storage.exists(name);
                    }
                }
            },
            "clear profiles"
        );
    }

    /**
     * Ready means a store is set and its initial load has merged; hasProfile needs only the store.
     */
    public boolean isReady() {
        synchronized (lock) {
            return profiles != null && !loading;
        }
    }

    public boolean hasProfile() {
        synchronized (lock) {
            return profiles != null;
        }
    }

    /**
     * Returns once there is no store or loading has ended. With no signal it blocks on lock until
     * loadFromDisk calls notifyAll; with a signal it polls outside the lock in 100 ms waits and
     * returns as soon as the signal is set.
     */
    public void awaitReady(final WaitSignal wait) {
        while (true) {
            synchronized (lock) {
                if (profiles == null || !loading) {
                    return;
                }
                if (wait == null) {
                    try {
                        lock.wait(Long.MAX_VALUE);
                    } catch (Throwable ignored) {
                    }
                }
            }
            if (wait != null) {
                wait.awaitSignal(100L);
                if (wait.isSignaled()) {
                    return;
                }
            }
        }
    }

    /**
     * Skipped for a null contact, an empty name, or while the cache is loading, closed or
     * cancelled.
     */
    public void saveProfile(Contact contact, String filesVersion) {
        if (contact == null) {
            return;
        }
        String name = contact.name;
        if (Strings.isEmpty(name)) {
            return;
        }
        // UserRecord contacts use type 0 and any other contact type 1, matching the split
        // loadProfile parses with.
        int type = contact instanceof UserRecord ? 0 : 1;
        DataStore fileStore;
        String key;
        String removed = null;
        String removedFile = null;

        // The key combines name, files version, type, the device time base divided by 1000 and the
        // contact's own timestamp.
        key = CacheKeyFactory.buildKey(name, filesVersion, type, TimeUtils.getDeviceTimeBase() / 1000L, contact.getTimestamp());
        SortComparator fileComparator = CacheKeyFactory.getOrCreateFileComparator();
        SortComparator keyComparator = CacheKeyFactory.getOrCreateNameComparator();

        synchronized (lock) {
            if (loading || profiles == null || cancelFlag == null || cancelFlag.getValue()) {
                return;
            }
            fileStore = profiles;
            int exists = sortedKeys.binarySearch(keyComparator, key);
            if ((exists >= 0) && (exists < sortedKeys.size())) {
                String s = (String) sortedKeys.get(exists);
                int cmp = keyComparator.compare(key, s);
                // A name match with a different timestamp replaces the key in place in sortedKeys
                // and swaps its timestamps entry, so the count stays the same.
                if (cmp == 0) {
                    removedFile = s;
                    if (CacheKeyFactory.parseTimestamp(s) == contact.getTimestamp()) {
                        // Already cached with the same timestamp
                        return;
                    }
                    // The cached key is out of date, replace it
                    BufferPool.removeSorted(fileComparator, timestamps, s);
                    sortedKeys.set(exists, key);
                }
            }
            if (removedFile == null) {
                // A new name goes in at its search position, and both lists grow by one.
                sortedKeys.insertAt(key, exists);
            }
            BufferPool.insertSorted(fileComparator, timestamps, key);
        }

        // Write the contact to storage
        JSONObject obj = contact.toJson();
        // The write happens outside the lock; if it fails, the key is taken back out of both
        // lists, but only while the same store is still open.
        if (obj != null && !fileStore.writeBytes(key, StringUtils.toUtf8Bytes(obj.toString()))) {
            synchronized (lock) {
                if (profiles == fileStore) {
                    BufferPool.removeSorted(fileComparator, timestamps, key);
                    BufferPool.removeSorted(keyComparator, sortedKeys, key);
                }
            }
        }

        // Remove the replaced file outside the lock
        if (removedFile != null) {
            // A replacement does not change the key count, so returning here skips the eviction
            // step.
            fileStore.exists(removedFile);
            return;
        }

        // Update the cache
        synchronized (lock) {
            if (profiles == fileStore) {
                // Example: after a new key takes the count to 1001, timestamps[0] is dropped from
                // both lists and its file is handed to the store after the lock is released.
                if (sortedKeys.size() > maxEntries) {
                    removed = (String) timestamps.get(0);
                    timestamps.remove(0);
                    BufferPool.removeSorted(keyComparator, sortedKeys, removed);
                }
            }
        }

        // Delete extra entries from storage
        if (removed != null) {
            fileStore.exists(removed);
        }
    }

    /**
     * Entries that are not Contact objects are skipped; each contact goes through saveProfile with
     * its own locking.
     */
    public void saveProfiles(ItemList contacts, String filesVersion) {
        if (contacts == null) {
            return;
        }
        int count = contacts.size();
        for (int i = 0; i < count; i++) {
            Object value = contacts.get(i);
            if (value instanceof Contact) {
                saveProfile((Contact) value, filesVersion);
            }
        }
    }

    /**
     * Ignored while closed or cancelled. A runner is scheduled only when the queue was empty,
     * since a running drainer also takes entries added after it started.
     */
    public void enqueueRequest(String name, String filesVersion, int contactType, ContactCacheListener callback, Object target, FlagHolder cancel) {
        synchronized (lock) {
            if (profiles == null || cancelFlag == null || cancelFlag.getValue()) {
                return;
            }
            boolean isEmpty = pendingTasks.isEmpty();
            pendingTasks.add(new PendingCacheLookup(name, filesVersion, contactType, callback, target, cancel));
            if (isEmpty) {
                PowerManagerImpl.getInstance().schedule(
                    () -> runPendingTasks(profiles, cancelFlag),
                    "run disk profile requests");
            }
        }
    }

    /**
     * Returns null for an empty name, while loading, closed or cancelled, when no key matches the
     * name, or when the file cannot be read or parsed.
     */
    public Contact loadProfile(String name, String filesVersion, int contactType) {
        if (Strings.isEmpty(name)) {
            return null;
        }
        // Any nonzero type is treated as 1, the same split saveProfile uses.
        contactType = (contactType == 0) ? 0 : 1;
        DataStore fileStore;
        FlagHolder cancelHolder;
        String key, candidateKey, actualKey;
        
        // We build a key with just the name and lookup what we have in the cache
        key = CacheKeyFactory.buildKey(name, filesVersion, contactType, 0, 0);
        SortComparator fileComparator = CacheKeyFactory.getOrCreateFileComparator();
        SortComparator keyComparator = CacheKeyFactory.getOrCreateNameComparator();
        synchronized (lock) {
            if (loading || profiles == null || cancelFlag == null || cancelFlag.getValue()) {
                return null;
            }
            fileStore = profiles;
            cancelHolder = cancelFlag;
            // A negative result means no indexed key has this name.
            int exists = BufferPool.findIndexSorted(keyComparator, sortedKeys, key);
            if (exists < 0) {
                return null;
            }
            candidateKey = (String)sortedKeys.get(exists);
            long candidateTimeMillis = CacheKeyFactory.Companion.parseLastUsed(candidateKey);
            long currentTimeMillis = TimeUtils.getDeviceTimeBase() / 1000;
            long timeDiff = currentTimeMillis - candidateTimeMillis; 
            
            // Example: a key last used at 1000 and read at 1200 gives 200 and is read as is; read
            // at 400000, the difference of 399000 exceeds 300000, so a key with the current time
            // and the old contact timestamp replaces it in both lists. A negative difference also
            // takes the refresh path.
            if (timeDiff >= 0 && timeDiff <= 300000L) {
                // The cached key is fresh, read the file as is
                actualKey = candidateKey;
                candidateKey = null;
            } else {
                // Refresh the file time in the key; the file is renamed below
                key = CacheKeyFactory.buildKey(name, filesVersion, contactType, currentTimeMillis, CacheKeyFactory.parseTimestamp(candidateKey));
                BufferPool.removeSorted(fileComparator, timestamps, candidateKey);
                BufferPool.insertSorted(fileComparator, timestamps, key);
                sortedKeys.set(exists, key);
                actualKey = key;
            }
        }

        boolean isMissing = false;
        // When the key was refreshed, the file must reach its new name first; a failed copy counts
        // as missing and skips the read.
        if (candidateKey != null) { 
            // The key was refreshed, move the file to the new name
            isMissing = !fileStore.copyFile(candidateKey, actualKey);
        }
        Contact contact = null;
        if (!isMissing) {
            // Example: root "cache" gives "cache/" followed by the key, while a root already
            // ending in '/' gets no second slash.
            String path = "";
            String root = fileStore.getRoot();
            if (root != null) {
                path = path + root;
                if ((path.length() > 0) && (path.charAt(path.length() - 1) != '/')) {
                    path = path + "/";
                }
                path = path + actualKey;
            }
            ByteStream fileStream = new FileStream(path, 0);
            if (fileStream.isOpen()) {
                int readBufferSize = fileStream.length();
                if (readBufferSize > 0) {
                    // Only the bytesRead bytes actually read are decoded, whatever the buffer's
                    // size.
                    byte[] buf = BufferPool.allocate(readBufferSize);
                    int bytesRead = fileStream.read(buf, 0, buf.length);
                    // Create a contact record from data
                    if (bytesRead > 0) {
                        String s = StringUtils.decodeUtf8Range(buf, 0, bytesRead);
                        // Type 0 is parsed as a user record and any other type as channel info.
                        if (contactType == 0) {
                            contact = UserRecord.fromJsonString(s);
                        } else {
                            contact = ChannelInfo.parse(s);
                        }
                    }
                }
                fileStream.close();
            }
        }
        
        // Any failure removes the key from both lists, provided the same open is still active and
        // not cancelled, and then passes the key to the store.
        if (contact == null) {
            // Record not found, we either have a cache miss, or we failed to copy data from the cache
            synchronized (lock) {
                if (profiles == fileStore && !cancelHolder.getValue()) {
                    BufferPool.removeSorted(keyComparator, sortedKeys, actualKey);
                    BufferPool.removeSorted(fileComparator, timestamps, actualKey);
                }
            }
            
            fileStore.exists(actualKey);
            return null;
        }
        // The stored name is replaced by the requested one.
        contact.name = name;
        return contact;
    }
}
