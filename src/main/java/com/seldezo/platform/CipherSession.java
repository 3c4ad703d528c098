/*
 * Tracks one timer session: a callback, a LongValue listener, a token, and a counter that advance
 * raises by one. reset zeroes the counter and drops the callback, after which IntentRouter starts
 * no more tick tasks for the session.
 */
package com.seldezo.platform;

import app.collections.LongValue;
import app.collections.ProgressCallback;

class CipherSession {
    private final String token;
    private ProgressCallback cipher;
    private final LongValue listener;
    private long counter;

    public CipherSession(ProgressCallback cipher, LongValue listener, String token) {
        this.cipher = cipher;
        this.listener = listener;
        this.token = token;
    }

    public void advance() {
        counter += 1;
    }

    public LongValue getListener() {
        return listener;
    }

    public ProgressCallback getCipher() {
        return cipher;
    }

    public long getCounter() {
        return counter;
    }

    public String getToken() {
        return token;
    }

    public void reset() {
        counter = 0;
        cipher = null;
    }

    /**
     * True only when id equals the current count. For example, after three advance calls
     * matches(3) holds until the next advance or reset.
     */
    public boolean matches(long id) {
        return id == counter;
    }
}
