package lib.core.devices;

import com.seldezo.core.bluetooth.DeviceInfo;

import java.util.List;

/**
 * The SPP (classic Bluetooth) PTT devices as the add-button screen sees them: a scan for devices,
 * the ids of the buttons already set up (which the scan does not offer again), and the devices
 * found (paired ones too when suggested is set). Kept by the service registry
 * (Analytics.getSppDeviceManager).
 */
public interface SppDeviceManager {
    void startScan();

    void updateKnownDevices(List<String> addresses);

    DeviceInfo[] getDevices(boolean suggested);
}
