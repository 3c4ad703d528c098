package com.seldezo.platform;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Build;
import android.os.ParcelUuid;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes the devices a BLE scan (Android 5+) finds to the button manager, with the services they
 * advertise.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
final class BleScanResultCallback extends ScanCallback {
    private final BleButtonManager owner;

    /** extra is not used by the scan; it is kept for the caller that passes it. */
    BleScanResultCallback(BleButtonManager owner, Object extra) {
        this.owner = owner;
    }

    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        deliver(result);
    }

    @Override
    public void onBatchScanResults(List<ScanResult> results) {
        if (results == null) {
            return;
        }
        for (ScanResult result : results) {
            deliver(result);
        }
    }

    private void deliver(ScanResult result) {
        if (result == null || result.getDevice() == null) {
            return;
        }
        List<BluetoothGattService> services = new ArrayList<>();
        ScanRecord record = result.getScanRecord();
        List<ParcelUuid> uuids = record != null ? record.getServiceUuids() : null;
        if (uuids != null) {
            for (ParcelUuid uuid : uuids) {
                services.add(new BluetoothGattService(uuid.getUuid(), BluetoothGattService.SERVICE_TYPE_PRIMARY));
            }
        }
        owner.onDeviceFound(result.getDevice(), result.getRssi(), services);
    }
}
