package com.seldezo.client.core;

/**
 * Connection callbacks that default to no-ops, so implementers override only what they need.
 */
public interface StateListener
{
    default void onConnected()
    {
    }
    
    default void onDisconnected()
    {
    }
}
