/*
 * Acquire-and-release contract for reusing Poolable instances instead of allocating new ones.
 */
package com.seldezo.platform.pool;

public interface Pool {
    void release(Poolable instance);
    Poolable acquire();
}
