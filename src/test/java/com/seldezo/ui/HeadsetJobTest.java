package com.seldezo.ui;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;

import com.seldezo.client.core.ClientSession;
import com.seldezo.platform.AppServices;
import com.seldezo.platform.ptt.RennoTiaButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothHeadset;

import stubs.server.StubServer;

/** The paired headset's PTT button (its vendor events over the headset link) talks to the selected contact. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HeadsetJobTest.Headset.class)
public class HeadsetJobTest {
    private static final String ADDRESS = "00:11:22:33:44:66";
    private StubServer server;

    /**
     * The headset at the other end of the headset profile link: it answers the app's "+ANDROID" result
     * codes with its vendor events (BP,...), which Android hands to apps as VENDOR_SPECIFIC_HEADSET_EVENT.
     */
    @Implements(BluetoothHeadset.class)
    public static class Headset extends ShadowBluetoothHeadset {
        private int mode;
        private String appKey = "";

        @Implementation
        @Override
        protected boolean sendVendorSpecificResultCode(BluetoothDevice device, String command, String arg) {
            String[] a = arg.split(",", 3);
            if (a[1].equals("INIT")) {
                event(device, "BP", "MODEL", "B450-XT");
                event(device, "BP", "ENDINIT");
            } else if (a[1].equals("MODE")) {
                mode = Integer.parseInt(a[2]);
            } else if (a[1].equals("APPKEY")) {
                appKey = a[2];
            } else if (a[1].equals("STATE")) {
                event(device, "BP", "MODE", mode);
                event(device, "BP", "APPKEY", appKey);
                event(device, "BP", "ENDSTATE");
            }
            return true;
        }
    }

    static void event(BluetoothDevice device, Object... args) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothHeadset.ACTION_VENDOR_SPECIFIC_HEADSET_EVENT)
                .addCategory(BluetoothHeadset.VENDOR_SPECIFIC_HEADSET_EVENT_COMPANY_ID_CATEGORY + ".224")
                .putExtra(BluetoothHeadset.EXTRA_VENDOR_SPECIFIC_HEADSET_EVENT_CMD, "+ANDROID")
                .putExtra(BluetoothHeadset.EXTRA_VENDOR_SPECIFIC_HEADSET_EVENT_CMD_TYPE, BluetoothHeadset.AT_CMD_TYPE_SET)
                .putExtra(BluetoothHeadset.EXTRA_VENDOR_SPECIFIC_HEADSET_EVENT_ARGS, args)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device));
    }

    @After
    public void stopServer() {
        server.close();
    }

    @Test
    public void headsetButtonTalksToSelectedContact() throws Exception {
        // the headset, paired and connected over the headset profile before the app starts up
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(ADDRESS);
        shadowOf(device).setName("BlueParrott B450-XT");
        BluetoothHeadset link = Shadow.newInstanceOf(BluetoothHeadset.class);
        Headset headset = Shadow.extract(link);
        headset.addConnectedDevice(device);
        headset.setAllowsSendVendorSpecificResultCode(true);
        shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, link);

        server = StubServer.start(0);
        ClientSession alice = JobRun.signIn(server, "alice");
        JobRun.Peer bob = new JobRun.Peer(server, "bob");
        JobRun.waitFor("contact bob", () -> alice.getContactList().findUser("bob") != null, 30);
        alice.selectContact(alice.getContactList().findUser("bob"), null, null);
        // the headset's button as the PTT buttons screen keeps it
        AppServices.channelManager().saveChannel(new RennoTiaButton(RennoTiaButton.nameOf(1), "RennoTia", true));

        event(device, "BP", "PTT", "P");
        bob.await("message", "alice");
        event(device, "BP", "PTT", "R");
        bob.await("end_message", "alice");
    }
}
