package com.seldezo.platform;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Runs GATT operations one at a time, as Android allows only one outstanding operation: the next
 * starts when BleGattCallback reports the current one complete (onOperationComplete). An
 * operation that cannot be started is dropped and the next one tried.
 */
final class BleGattOperationQueue {
    private final LinkedList<GattRequest> pending = new LinkedList<>();
    private final GattOperation operations = new DefaultGattOperation(null);
    private GattRequest current;

    /** Queues a read of the characteristic charUuid of service serviceUuid. */
    synchronized void read(BluetoothGatt gatt, String serviceUuid, String charUuid) {
        BluetoothGattService service = BleAdvertisementParser.findService(gatt, serviceUuid);
        BluetoothGattCharacteristic characteristic = BleAdvertisementParser.findCharacteristic(service, charUuid);
        if (characteristic == null) {
            return;
        }
        enqueue(new GattRequest(gatt, characteristic, GattOperationType.READ_CHARACTERISTIC, false));
    }

    /** Queues turning the characteristic's notifications on or off. */
    synchronized void setNotification(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, boolean enabled) {
        if (gatt == null || characteristic == null) {
            return;
        }
        enqueue(new GattRequest(gatt, characteristic, GattOperationType.ENABLE_NOTIFICATION, enabled));
    }

    /** Drops the operations for the device with this address. */
    synchronized void cancel(String address) {
        Iterator<GattRequest> i = pending.iterator();
        while (i.hasNext()) {
            if (sameAddress(i.next(), address)) {
                i.remove();
            }
        }
        if (current != null && sameAddress(current, address)) {
            current = null;
            startNext();
        }
    }

    synchronized void clear() {
        pending.clear();
        current = null;
    }

    /** The running operation has completed; the next one starts. */
    synchronized void onOperationComplete() {
        current = null;
        startNext();
    }

    private void enqueue(GattRequest request) {
        pending.add(request);
        startNext();
    }

    private void startNext() {
        while (current == null && !pending.isEmpty()) {
            GattRequest request = pending.poll();
            if (start(request)) {
                current = request;
            }
        }
    }

    private boolean start(GattRequest request) {
        try {
            switch (request.getType()) {
                case READ_CHARACTERISTIC:
                    return operations.readCharacteristic(request);
                case WRITE_CHARACTERISTIC:
                    return operations.writeCharacteristic(request);
                case WRITE_DESCRIPTOR:
                    return operations.writeDescriptor(request);
                case ENABLE_NOTIFICATION:
                    return operations.enableNotification(request);
                default:
                    return false;
            }
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static boolean sameAddress(GattRequest request, String address) {
        String a = request.getAddress();
        return a != null && a.equalsIgnoreCase(address);
    }
}
