/*
 * Lets a pool chain idle instances through a next reference.
 */
package com.seldezo.platform.pool;

public interface Poolable {
    Object getNext();
    void setNext(Object next);
}
