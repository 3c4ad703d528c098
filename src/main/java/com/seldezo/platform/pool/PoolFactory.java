/*
 * Creates pool instances and receives a hook on each acquire and release.
 */
package com.seldezo.platform.pool;

public interface PoolFactory {
    Poolable newInstance();
    void onAcquire(Poolable instance);
    void onRelease(Poolable instance);
}
