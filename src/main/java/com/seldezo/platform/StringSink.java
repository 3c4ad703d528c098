package com.seldezo.platform;

/** Receives texts one by one (PooledStringTask hands them over off the caller's thread). */
public interface StringSink {
    void handleString(String text);
}
