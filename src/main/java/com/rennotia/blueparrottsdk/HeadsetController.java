/*
 * Public contract through which callers manage a headset connection's lifecycle, query whether it
 * is connected or ready, and register or remove event listeners.
 */
package com.rennotia.blueparrottsdk;

public interface HeadsetController {
    void addListener(HeadsetListener headsetListener);

    void clearSession();

    void connect();

    void disconnect();

    boolean isConnected();

    boolean isReady();

    void removeListener(HeadsetListener headsetListener);

    void resetConnection();

    void setState(int i);
}
