/*
 * Contract for a device controller. It covers registering and removing connection and reading
 * listeners, connecting and disconnecting by address with a reason string, and starting and
 * stopping discovery. It also has per-address battery level and signal queries that return Counter
 * values, connection-state checks, an active flag and the device list to work with.
 */
package com.seldezo.platform;

import androidx.annotation.NonNull;

import app.collections.Counter;
import app.collections.ItemList;
import app.collections.Mapper;

public interface PlatformAudioController {
    void addConnectionListener(ValueSink listener);

    void addReadingListener(StringCallback listener);

    boolean connectDevice(String address, String reason);

    void disconnectDevice(String reason);

    boolean isFullScanRunning();

    boolean isActive();

    void release();

    void removeConnectionListener(ValueSink listener);

    void removeReadingListener(StringCallback listener);

    void setStateListener(@NonNull Mapper state);

    void setActive(boolean active);

    Counter getBatteryLevel(String address);

    void startDiscovery();

    boolean isScanning();

    void stopDiscovery();

    void reset();

    void setDeviceListener(ItemList deviceListener);

    boolean isEnabled();

    Counter getRssi(String address);

    boolean isDeviceConnected(String address);

    void setDevices(BleServiceInfo[] devices);

    boolean isDeviceConnecting(String address);

    void setActiveDevice(String deviceName);
}
