package com.seldezo.platform;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import com.seldezo.client.core.ButtonManager;
import com.seldezo.client.core.AppLog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * BLE button scanning through the adapter's own LE scan, for when the newer scanner cannot be
 * used. The services a device advertises are read from its advertisement record.
 */
class BleScanner extends BleButtonManager {

    private final BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            if (device != null) {
                onDeviceFound(device, rssi, parseServices(scanRecord));
            }
        }
    };

    BleScanner(Context context, ButtonManager manager) {
        super(context, manager);
    }

    @Override
    @SuppressWarnings("deprecation")
    protected void startLeScan() {
        BluetoothAdapter adapter = getBluetoothAdapter();
        if (adapter == null) {
            return;
        }
        try {
            adapter.startLeScan(scanCallback);
        } catch (Throwable t) {
            AppLog.logError("(BLE) Failed to start scanning", "entry", "(BLE) Failed to start scanning", t);
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    protected void stopLeScan() {
        BluetoothAdapter adapter = getBluetoothAdapter();
        if (adapter == null) {
            return;
        }
        try {
            adapter.stopLeScan(scanCallback);
        } catch (Throwable t) {
            AppLog.logError("(BLE) Failed to stop scanning", "entry", "(BLE) Failed to stop scanning", t);
        }
    }

    /** The service UUIDs (16- and 128-bit lists) of an advertisement record. */
    static List<BluetoothGattService> parseServices(byte[] record) {
        List<BluetoothGattService> services = new ArrayList<>();
        if (record == null) {
            return services;
        }
        int pos = 0;
        while (pos < record.length) {
            int length = record[pos] & 0xFF;
            // A zero length ends the record; a field running past the end is not read.
            if (length == 0 || pos + length > record.length - 1) {
                break;
            }
            int type = record[pos + 1] & 0xFF;
            int dataStart = pos + 2;
            int dataEnd = pos + 1 + length; // exclusive
            if (type == 0x02 || type == 0x03) {
                for (int i = dataStart; i + 2 <= dataEnd; i += 2) {
                    int shortUuid = (record[i] & 0xFF) | ((record[i + 1] & 0xFF) << 8);
                    String text = BleAdvertisementParser.normalizeUuid(String.format("%04x", shortUuid));
                    if (text != null) {
                        services.add(new BluetoothGattService(UUID.fromString(text), BluetoothGattService.SERVICE_TYPE_PRIMARY));
                    }
                }
            } else if (type == 0x06 || type == 0x07) {
                for (int i = dataStart; i + 16 <= dataEnd; i += 16) {
                    ByteBuffer buffer = ByteBuffer.wrap(record, i, 16).order(ByteOrder.LITTLE_ENDIAN);
                    long least = buffer.getLong();
                    long most = buffer.getLong();
                    services.add(new BluetoothGattService(new UUID(most, least), BluetoothGattService.SERVICE_TYPE_PRIMARY));
                }
            }
            pos += length + 1;
        }
        return services;
    }
}
