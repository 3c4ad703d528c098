/*
 * Creates a BoundedPool; a limit of zero or less throws IllegalArgumentException.
 */
package com.seldezo.platform.pool;

public class Pools {
    public static Pool create(PoolFactory factory, int limit) {
        return new BoundedPool(factory, limit);
    }
}
