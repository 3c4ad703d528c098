/*
 * Decides how a headset connection goes on once the Bluetooth profile proxy becomes available. If
 * the profile is the headset profile, the first connected device is stored as btDevice on the
 * shared BPHeadsetImpl; otherwise no device is taken. If no device was taken, listeners get a
 * failure. If the device's name is on a fixed list, the connection is refused. Any other device
 * either reuses an existing link or starts a BLE scan that ScanCallbackHandler completes. Listener
 * calls are posted to mainHandler, and the proxy is closed after every path.
 */
package com.rennotia.blueparrottsdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class BleProfileServiceListener implements BluetoothProfile.ServiceListener {
        final BPHeadsetImpl service;

        BleProfileServiceListener(BPHeadsetImpl service) {
            this.service = service;
        }
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            // Reset first so that a device left over from an earlier connection never survives a
            // pass where no device qualifies.
            this.service.btDevice = null;
            boolean foundCompatibleBPDevice = false;
            Iterator iterator = proxy.getConnectedDevices().iterator();

            while(iterator.hasNext()) {
                BluetoothDevice previousDevice = (BluetoothDevice)iterator.next();
                // The profile test sits inside the loop, so for any other profile every connected
                // device is skipped; for the headset profile only the first one is used, because
                // of the break.
                if(profile == BluetoothProfile.HEADSET) {
                    this.service.postButtonState(2);
                    this.service.btDevice = previousDevice;
                    foundCompatibleBPDevice = true;
                    break;
                }
            }
            if (!foundCompatibleBPDevice) {
                this.service.setConnectedState(0);
                this.service.mainHandler.post(new NotifyConnectedTask(this));
            }
            else {
                // check firmware
                List<String> badDeviceList = new ArrayList();
                // Entries are matched whole and case-sensitively by contains below, so a name with
                // other casing or an extra suffix is not caught.
                badDeviceList.add("Vxi Redline");
                badDeviceList.add("Redline");
                badDeviceList.add("VXi B350-XT ver. 1.0");
                badDeviceList.add("VXi B350-XT ver. X801p");
                badDeviceList.add("VXi B350-XT ver. 2.0");
                badDeviceList.add("VXi B350-XT ver. 2.1");
                badDeviceList.add("VXi B350-XT ver. 2.2");
                badDeviceList.add("B350v23");
                badDeviceList.add("B350v24");
                badDeviceList.add("B350v25");
                badDeviceList.add("B350v26");
                badDeviceList.add("B350v27");
                badDeviceList.add("B350v28");
                badDeviceList.add("B350v29");

                // A null device name matches no entry and falls through to the connect path.
                if (badDeviceList.contains(this.service.btDevice.getName())) {
                    Log.d(BPHeadsetImpl.TAG, "Headset needs new firmware");
                        this.service.setConnectedState(0);
                        this.service.mainHandler.post(new NotifyFirmwareTask(this));
                }
                else {
                    // When an existing link can be reused, the button state becomes 3. Otherwise a
                    // scan starts, and the connect finishes later in ScanCallbackHandler once this
                    // device's address is seen.
                    if (BPHeadsetImpl.connectIfAlreadyConnected(this.service, this.service.btDevice)) {
                        this.service.postButtonState(3);
                    } else {
                        this.service.postButtonState(4);
                        BPHeadsetImpl.startBleScan(this.service);
                    }
                }
            }
            BluetoothAdapter.getDefaultAdapter().closeProfileProxy(profile, proxy);

        }

        /**
         * Losing the profile service always sets the connected state to 0 and posts
         * NotifyDisconnectTask, which reports failure 9.
         */
        public void onServiceDisconnected(int profile) {

            this.service.setConnectedState(0);
            this.service.mainHandler.post(new NotifyDisconnectTask(this));

        }
    }
