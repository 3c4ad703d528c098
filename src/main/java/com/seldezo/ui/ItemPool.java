/*
 * Static pool of ImageLoadTask objects made by a reflection factory. It is created at class load,
 * and acquire locks the pool object, so concurrent callers take tasks one at a time.
 */
package com.seldezo.ui;

import com.seldezo.platform.pool.ReflectionPoolFactory;
import com.seldezo.platform.pool.Pool;
import com.seldezo.platform.pool.PoolFactory;
import com.seldezo.platform.pool.Pools;

public class ItemPool {
    private static final PoolFactory elementType = new ReflectionPoolFactory(ImageLoadTask.class);
    static final Pool pool;

    public static ImageLoadTask acquire() {
        synchronized (pool) {
            return (ImageLoadTask) pool.acquire();
        }
    }

    static {
        pool = Pools.create(elementType, 10);
    }
}
