/*
 * Connection states passed, with a Transport, to SdkEventListener.onConnectionStateChanged.
 */
package com.seldezo.sdk;

public enum ConnectionState {
    CONNECTED,
    DISCONNECTED,
    ERROR,
}
