/*
 * Handles Android Bluetooth profile proxy callbacks for a headset. On connect it accepts a device,
 * rejects names on a fixed list, then registers a receiver, schedules a retry and sends a
 * vendor-specific init command. Each failure path sets the connected state to 0 and posts a
 * notifier to the main handler.
 */
package com.rennotia.blueparrottsdk;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

class ProfileServiceListener implements BluetoothProfile.ServiceListener {
    final BPHeadsetImpl headset;

    ProfileServiceListener(BPHeadsetImpl headset) {
        this.headset = headset;
    }

    @Override
    public void onServiceConnected(int profile, BluetoothProfile proxy) {
        headset.headsetProxy = null;
        boolean connected = false;
        for (BluetoothDevice d : proxy.getConnectedDevices()) {
            // Only profile 1, BluetoothProfile.HEADSET, accepts a device; the first connected
            // device is taken and the loop stops.
            if (profile == 1) {
                headset.postButtonState(2);
                headset.btDevice = d;
                headset.headsetProxy = (BluetoothHeadset) proxy;
                connected = true;
                break;
            }
        }
        // Reached when there are no connected devices or the profile is not 1; listeners then get
        // failure code 5.
        if (!connected) {
            headset.setConnectedState(0);
            headset.mainHandler.post(new ModeChangeNotifier(this));
            return;
        }
        // Headsets whose firmware cannot be used
        List<String> badsets = new ArrayList();
        badsets.add("Vxi Redline");
        badsets.add("Redline");
        badsets.add("VXi B350-XT ver. 1.0");
        badsets.add("VXi B350-XT ver. X801p");
        badsets.add("VXi B350-XT ver. 2.0");
        badsets.add("VXi B350-XT ver. 2.1");
        badsets.add("VXi B350-XT ver. 2.2");
        badsets.add("B350v23");
        badsets.add("B350v24");
        badsets.add("B350v25");
        badsets.add("B350v26");
        badsets.add("B350v27");
        badsets.add("B350v28");
        badsets.add("B350v29");
        // Exact, case-sensitive name match; a match still leaves btDevice and headsetProxy set
        // while reporting failure code 7.
        if (badsets.contains(headset.btDevice.getName())) {
            Log.d(BPHeadsetImpl.TAG, "Headset needs new firmware");
            headset.setConnectedState(0);
            headset.mainHandler.post(new FirmwareNotifier(this));
            return;
        }
        Log.d(BPHeadsetImpl.TAG, "About to connect using classic");
        headset.postButtonState(8);
        BPHeadsetImpl.registerHeadsetReceiver(headset);
        headset.scheduleScanRetry();
        // The command's boolean result is only logged; a false return changes no state here.
        Boolean connectionResult = Boolean.valueOf(headset.headsetProxy.sendVendorSpecificResultCode(headset.btDevice, "+ANDROID", "BP,INIT"));
        Log.d(BPHeadsetImpl.TAG, new StringBuilder().append("VSP init Sent = ").append(connectionResult).toString());
    }

    @Override
    public void onServiceDisconnected(int profile) {
        headset.setConnectedState(0);
        headset.mainHandler.post(new DisconnectNotifier(this));
    }
}
