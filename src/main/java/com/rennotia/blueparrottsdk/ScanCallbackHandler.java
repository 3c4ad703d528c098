/*
 * Scan callback that looks for the service UUID in each advertisement. When the advertising device
 * is the one stored in btDevice, it stops the scan and starts a GATT connection. Results that
 * arrive after scanning was turned off are dropped, as are results with no scan record or no
 * service UUID list. A matching service UUID on any device sets the button state to 5, even when
 * the address does not match.
 */
package com.rennotia.blueparrottsdk;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.ParcelUuid;
import android.util.Log;

import java.util.List;
import java.util.UUID;

import com.seldezo.client.core.AppLog;

class ScanCallbackHandler extends ScanCallback {
        final BPHeadsetImpl service;

        ScanCallbackHandler(BPHeadsetImpl service) {
            this.service = service;
        }

        @TargetApi(21)
        public void onScanResult(int callbackType, ScanResult result) {
            Log.d(BPHeadsetImpl.TAG, "In ScanResult");
            // The scanning flag can be cleared while results are still being delivered, so it is
            // checked again for each result.
            if (!this.service.scanning) {
                Log.d(BPHeadsetImpl.TAG, "Scanning race condition - scanning has been ordered to stop, not scanning but still get a result");
            } else {
                BluetoothDevice device = result.getDevice();
                ScanRecord record = result.getScanRecord();
                if (record == null) {
                    Log.d(BPHeadsetImpl.TAG, "Scan record is null");
                } else {
                    List serviceUuids = record.getServiceUuids();
                    // An advertisement without a service UUID list is dropped silently, without
                    // the log line used for a missing record.
                    if (serviceUuids == null) {
                        return;
                    }

                    Log.d(BPHeadsetImpl.TAG, AppLog.newBuilder("found services").append(serviceUuids.size()).toString());

                    // Every listed UUID is compared by value, with compareTo returning 0 meaning
                    // equal, and the loop does not stop at the first match.
                    for (int index = 0; index < serviceUuids.size(); ++index) {
                        if (((ParcelUuid) serviceUuids.get(index)).getUuid().compareTo(UUID.fromString("95665a00-8704-11e5-960c-0002a5d5c51b")) == 0) {
                            Log.d(BPHeadsetImpl.TAG, AppLog.newBuilder("Found BPService on device  ").append(device.getName()).toString());
                            this.service.postButtonState(5);
                            // The address check ties the scan back to the device chosen in
                            // BleProfileServiceListener; other devices carrying the service only
                            // log and update the button state.
                            if (device.getAddress().equals(this.service.btDevice.getAddress())) {
                                // The scan is stopped before connecting, and only while the flag
                                // still shows it running.
                                if (this.service.scanning) {
                                    this.service.stopBleScan();
                                }

                                // connect
                                Log.d(BPHeadsetImpl.TAG, "About to bleConnect");
                                // From here GattCallbackHandler takes over, starting with
                                // onConnectionStateChange.
                                BPHeadsetImpl.startGattConnect(this.service, device);
                            }
                        }
                    }

                }
            }
        }
    }
