/*
 * Object pool holding released instances in a singly linked free list threaded through
 * Poolable.setNext, capped at limit entries.
 */
package com.seldezo.platform.pool;

class BoundedPool implements Pool {
    private Poolable head;
    private int size;
    private final PoolFactory factory;
    private final int limit;
    private final boolean unbounded;

    BoundedPool(PoolFactory factory, int limit) {
        if (limit <= 0) {
            throw new IllegalArgumentException("The pool limit must be > 0");
        }

        this.factory = factory;
        this.limit = limit;
        this.unbounded = false;
    }

    @Override
    public void release(Poolable instance) {
        // Once size reaches limit the instance is not kept, but onRelease still runs; with limit
        // 2, a third release is dropped.
        if (unbounded || (size < limit)) {
            size++;
            instance.setNext(head);
            head = instance;
        }

        factory.onRelease(instance);
    }

    @Override
    public Poolable acquire() {
        Poolable result = head;
        // An empty pool falls back to the factory, which may return null.
        if (result != null) {
            head = (Poolable)result.getNext();
            size--;
        } else {
            result = factory.newInstance();
        }

        if (result != null) {
            // Clearing next detaches the instance from the free list before the factory hook sees
            // it.
            result.setNext(null);
            factory.onAcquire(result);
        }

        return result;
    }
}
