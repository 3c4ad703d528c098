/*
 * Builds instances through the type's no-argument declared constructor, made accessible so private
 * ones work; any failure, including a type that is not Poolable, yields null, and the acquire and
 * release hooks do nothing.
 */
package com.seldezo.platform.pool;

import java.lang.reflect.Constructor;

public class ReflectionPoolFactory implements PoolFactory {
    private Class type;

    public ReflectionPoolFactory(Class type) {
        this.type = type;
    }

    @Override
    public Poolable newInstance() {
        try {
            Constructor constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return (Poolable)constructor.newInstance();
        } catch (Throwable ignored) {
            return null;
        }
    }

    @Override
    public void onAcquire(Poolable instance) {
    }

    @Override
    public void onRelease(Poolable instance) {
    }
}
