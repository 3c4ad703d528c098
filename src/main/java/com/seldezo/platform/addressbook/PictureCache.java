/*
 * Caches contact pictures in memory and loads missing ones on a single background
 * PictureLoaderThread. startLoader must run before request does anything; stopLoader drops queued
 * work, clears the cache and tells the thread to exit. The queue list's monitor guards both queue
 * and current, which the loader thread also reads and writes, so duplicate requests for a contact
 * are chained onto the queued or in-flight request instead of loading twice.
 */
package com.seldezo.platform.addressbook;

import app.collections.FlagHolder;
import app.collections.ItemList;
import app.collections.WaitSignal;
import app.picture.cache.EntryCache;
import app.picture.cache.RefCounted;
import app.roster.sort.ContactGroup;

import com.seldezo.platform.ObjectList;

public class PictureCache {
    public PictureCache(int memoryCacheSize) {
        memoryCache.setLimit(memoryCacheSize);
    }

    public void startLoader() {
        FlagHolder cancelToken;
        WaitSignal wakeSignal;
        synchronized (this) {
            // A running loader is left alone, so repeated calls start only one thread.
            if (loaderCancel != null) {
                return;
            }
            cancelToken = new FlagHolder(false);
            wakeSignal = new WaitSignal();
            loaderCancel = cancelToken;
            synchronized (queue) {
                // Requests left from an earlier run are dropped before the new thread starts.
                queue.reset();
            }
            loaderSignal = wakeSignal;
            PictureLoaderThread thread = new PictureLoaderThread(this, "Address book picture memory cache thread", cancelToken, wakeSignal);
            thread.start();
        }
    }

    public void stopLoader() {
        FlagHolder cancelToken;
        WaitSignal wakeSignal;
        synchronized (this) {
            cancelToken = loaderCancel;
            wakeSignal = loaderSignal;
            // With loaderSignal cleared, request returns null from now on.
            loaderCancel = null;
            loaderSignal = null;
        }
        synchronized (queue) {
            queue.reset();
            current = null;
        }
        memoryCache.clear();
        if (cancelToken != null) {
            // Setting the flag and then waking the signal lets a sleeping loader thread see the
            // cancel and return.
            cancelToken.setValue(true);
        }
        if (wakeSignal != null) {
            wakeSignal.wakeAll();
        }
    }

    public void setCacheSize(int value) {
        memoryCache.setLimit(value);
    }

    public RefCounted request(ContactGroup item, PictureCallback callback, Object token, FlagHolder requestToken, FlagHolder queued) {
        if (queued != null) {
            queued.setValue(false);
        }

        WaitSignal wakeSignal = loaderSignal;
        if ((wakeSignal == null) || (item == null)) {
            return null;
        }

        FlagHolder unloaded = new FlagHolder();
        String key = item.getSerialKey();
        RefCounted picture = memoryCache.acquire(0, item.getSerialNumber(), key, unloaded);
        if ((picture != null) || unloaded.getValue()) {
            // Either picture or null, but the result is final
            return picture;
        }

        // Needs to be loaded
        if (queued != null) {
            queued.setValue(true);
        }
        PictureRequest request = new PictureRequest(item, callback, token, requestToken);
        synchronized (queue) {
            // A load already in progress for this contact gets the request appended, so its
            // callback fires when that load completes.
            if ((current != null) && current.matches(item)) {
                current.append(request);
                return null;
            }

            // Scans queued requests from newest to oldest; a match absorbs this request, keeping
            // one load per contact.
            int index = queue.size() - 1;
            while (index >= 0) {
                PictureRequest existing = (PictureRequest)queue.get(index);
                if (existing.matches(item)) {
                    existing.append(request);
                    return null;
                }
                index--;
            }

            queue.add(request);
        }
        wakeSignal.wakeAll();
        // picture is null here; the result arrives through the callback.
        return picture;
    }

    final EntryCache memoryCache = new EntryCache();
    final ItemList queue = new ObjectList();
    private FlagHolder loaderCancel;
    private WaitSignal loaderSignal;
    PictureRequest current;
}
