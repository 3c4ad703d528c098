package com.seldezo.client.core;

/**
 * Outcome of ClientSession.sendLocation.
 */
public interface LocationCallback {
    void onSuccess();

    void onError();
}
