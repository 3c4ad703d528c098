/*
 * Contract for a named service with start and stop, a state query, string commands that report
 * success, listener registration and a clear operation.
 */
package com.seldezo.platform;

public interface PlatformService {
    String getName();

    BluetoothAudioState getState();

    void start();
    void stop();

    boolean sendCommand(String command, String data);

    void addListener(AgcMode listener);

    boolean isAvailable();

    boolean isRunning();

    void clear();
}
