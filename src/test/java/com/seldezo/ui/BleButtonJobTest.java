package com.seldezo.ui;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.seldezo.client.core.ClientSession;
import com.seldezo.platform.AppGlobals;
import com.seldezo.platform.AppServices;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import stubs.server.StubServer;

/**
 * A paired BLE PTT button. A class of its own: the BLE button controller is made once a JVM, for the PTT
 * buttons of the JVM's first Application.
 */
@RunWith(RobolectricTestRunner.class)
public class BleButtonJobTest {
    /**
     * A paired BLE PTT button whose name is of a known button type (assets/ble/buttons.json), its bond broadcast, is
     * added to the app's buttons and connected; with the app in the background (home pressed), its press talks to the
     * selected contact and its release ends the message.
     */
    @Test
    public void pairedButtonTalksInBackground() throws Exception {
        StubServer server = StubServer.start(0);
        try {
            ClientSession alice = JobRun.signIn(server, "alice");
            JobRun.Peer bob = new JobRun.Peer(server, "bob");
            JobRun.waitFor("contact bob", () -> alice.getContactList().findUser("bob") != null, 30);
            alice.selectContact(alice.getContactList().findUser("bob"), null, null);
            Robolectric.buildService(Svc.class).create(); // the service runs: it keeps the BLE buttons connected
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
            BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
            BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
            shadowOf(device).setName("PTT-5");
            shadowOf(adapter).setBondedDevices(Collections.singleton(device));
            JobRun.waitFor("the BLE button types", () -> AppGlobals.getBleManager().findKnownButton("PTT-5") != null, 30);
            app.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).setPackage(app.getPackageName())
                    .putExtra(BluetoothDevice.EXTRA_DEVICE, device).putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED));
            JobRun.waitFor("the BLE button", () -> {
                List<?> ble = AppServices.getPttButtons().getBleButtons();
                return ble != null && ble.size() == 1;
            }, 30);
            // The main screen shown, its start-up permission prompt (over it) refused, then home pressed.
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, SeldezoBaseApplication.createLaunchIntent()).setup();
            ShadowActivity.PermissionsRequest asked = shadowOf(main.get()).getLastRequestedPermission();
            int[] refused = new int[asked.requestedPermissions.length];
            Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
            main.pause();
            main.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, refused);
            main.resume();
            JobRun.idle(1500);
            main.pause().stop();
            JobRun.waitFor("the app in the background", ActivityTracker.getInstance()::isInactive, 30);
            // The button's link (the bond connected it): connected, its PTT service found; then a press and a release.
            List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
            JobRun.waitFor("the link to the button", () -> !gatts.isEmpty(), 30);
            BluetoothGatt gatt = gatts.get(0);
            BluetoothGattService service = new BluetoothGattService(UUID.fromString("0000FFE0-0000-1000-8000-00805F9B34FB"),
                    BluetoothGattService.SERVICE_TYPE_PRIMARY);
            BluetoothGattCharacteristic key = new BluetoothGattCharacteristic(UUID.fromString("0000FFE1-0000-1000-8000-00805F9B34FB"),
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
            service.addCharacteristic(key);
            shadowOf(gatt).addDiscoverableService(service);
            shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
            JobRun.idle(500);
            for (int state : new int[] {1, 0}) {
                key.setValue(new byte[] {(byte) state});
                shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, key);
                bob.await(state == 1 ? "message" : "end_message", "alice");
            }
        } finally {
            server.close();
        }
    }
}
