package com.seldezo.platform;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/** Finding a BLE button's services and characteristics by UUID. */
final class BleAdvertisementParser {

    /** The Client Characteristic Configuration descriptor (0x2902) that turns notifications on. */
    static final UUID CONFIGURATION_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static final String BASE_UUID_SUFFIX = "-0000-1000-8000-00805f9b34fb";

    private static final Comparator<Object> DEVICE_COMPARATOR = new Comparator<Object>() {
        @Override
        public int compare(Object a, Object b) {
            return address(a).compareToIgnoreCase(address(b));
        }
    };

    private BleAdvertisementParser() {
    }

    private static String address(Object device) {
        if (device instanceof BluetoothDevice) {
            String address = ((BluetoothDevice) device).getAddress();
            return address != null ? address : "";
        }
        return device != null ? device.toString() : "";
    }

    /**
     * The full lower-case form of a UUID: a 16-bit ("FFE0") or 32-bit short UUID is completed
     * with the Bluetooth base UUID. Returns null for text that is no UUID.
     */
    static String normalizeUuid(String uuid) {
        if (uuid == null) {
            return null;
        }
        String text = uuid.trim().toLowerCase(Locale.US);
        if (text.startsWith("0x")) {
            text = text.substring(2);
        }
        if (text.length() == 4) {
            text = "0000" + text + BASE_UUID_SUFFIX;
        } else if (text.length() == 8) {
            text = text + BASE_UUID_SUFFIX;
        }
        try {
            return UUID.fromString(text).toString();
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Orders scanned devices by their address. */
    static Comparator<Object> getDeviceComparator() {
        return DEVICE_COMPARATOR;
    }

    /** The service of gatt with the given UUID, or null. */
    static BluetoothGattService findService(BluetoothGatt gatt, String serviceUuid) {
        String wanted = normalizeUuid(serviceUuid);
        if (gatt == null || wanted == null) {
            return null;
        }
        List<BluetoothGattService> services = gatt.getServices();
        if (services == null) {
            return null;
        }
        for (BluetoothGattService s : services) {
            if (s != null && wanted.equalsIgnoreCase(s.getUuid().toString())) {
                return s;
            }
        }
        return null;
    }

    /** The service of gatt that a known button type uses, or null. */
    static BluetoothGattService findService(BluetoothGatt gatt, BleServiceInfo info) {
        return info != null ? findService(gatt, info.getServiceUuid()) : null;
    }

    static BluetoothGattService findKnownService(BluetoothGatt gatt, BleServiceInfo info) {
        return findService(gatt, info);
    }

    /** The characteristic of service with the given UUID, or null. */
    static BluetoothGattCharacteristic findCharacteristic(BluetoothGattService service, String characteristicUuid) {
        String wanted = normalizeUuid(characteristicUuid);
        if (service == null || wanted == null) {
            return null;
        }
        for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
            if (c != null && wanted.equalsIgnoreCase(c.getUuid().toString())) {
                return c;
            }
        }
        return null;
    }
}
