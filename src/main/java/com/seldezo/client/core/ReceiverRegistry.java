package com.seldezo.client.core;

/**
 * A group of broadcast receivers (e.g. the BLE button monitor) that a screen turns on while it
 * needs them and off after.
 */
public interface ReceiverRegistry {
    /** Registers the receivers (again). */
    void register();

    /** Unregisters all of them. */
    void unregister();

    /** Stops delivering to receiver only; by default the whole group goes off. */
    default void remove(Object receiver) {
        unregister();
    }
}
