/*
 * Worker for PictureCache that takes requests from the front of the shared queue one at a time,
 * loads each contact's photo through AddressBookSource, stores the picture or null in the memory
 * cache and completes the request chain. It then waits on the wake signal until more work arrives
 * or the cancel flag is set.
 */
package com.seldezo.platform.addressbook;

import app.collections.BackgroundTask;
import app.collections.FlagHolder;
import app.collections.WaitSignal;
import app.picture.cache.RefCounted;

class PictureLoaderThread extends BackgroundTask {
    final PictureCache cache;
    final FlagHolder cancelToken;
    final WaitSignal wakeSignal;

    PictureLoaderThread(PictureCache cache, String name, FlagHolder cancelToken, WaitSignal wakeSignal) {
        super(name);
        this.cache = cache;
        this.cancelToken = cancelToken;
        this.wakeSignal = wakeSignal;
    }

    @Override
    protected void execute() {
        if (cancelToken.getValue()) {
            return;
        }
        while (true) {
            for (;;) {
                PictureRequest item;
                synchronized (cache.queue) {
                    if (cache.queue.empty()) {
                        break;
                    }
                    item = (PictureRequest)cache.queue.get(0);
                    cache.queue.remove(0);
                    // Marking the request as current under the lock lets request() chain
                    // duplicates onto it while it loads.
                    cache.current = item;
                }

                // If any request in the chain is cancelled, the whole chain is skipped without
                // loading.
                if (!item.isCancelled()) {
                    AddressBookSource source = new AddressBookSource();
                    RefCounted picture = source.getById(item.item.getSerialNumber());

                    synchronized (cache.queue) {
                        cache.current = null;
                    }

                    if (picture != null) {
                        // After a stop the picture is neither cached nor delivered.
                        if (!cancelToken.getValue()) {
                            cache.memoryCache.store(0, item.item.getSerialNumber(), item.item.getSerialKey(), picture);
                            item.complete(picture);
                        }

                        // Balances the acquire done in getById.
                        picture.release();
                    } else {
                        // Caching null gives later requests a final answer without another
                        // provider lookup.
                        cache.memoryCache.store(0, item.item.getSerialNumber(), item.item.getSerialKey(), null);
                        item.complete(null);
                    }
                }

                if (!cancelToken.getValue()) {
                    continue;
                }

                break;
            }

            // Sleep until new requests arrive or the loader is stopped
            if (!cancelToken.getValue()) {
                wakeSignal.awaitSignal(Long.MAX_VALUE);
            }
            if (cancelToken.getValue()) {
                return;
            }
        }
    }
}
