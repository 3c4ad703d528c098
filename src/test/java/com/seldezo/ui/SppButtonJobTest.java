package com.seldezo.ui;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;

import com.seldezo.client.core.ButtonMode;
import com.seldezo.client.core.ClientSession;
import com.seldezo.platform.AppServices;
import com.seldezo.platform.ptt.ProfiledButton;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothDevice;

import stubs.server.StubServer;

/** A paired SPP (serial Bluetooth) PTT button's press starts a voice message to the selected contact; its release ends it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SppButtonJobTest.SerialButton.class)
public class SppButtonJobTest {
    private static final String ADDRESS = "00:11:22:33:44:55";

    /** The button's end of the serial link: the socket the app opens to it. */
    @Implements(BluetoothDevice.class)
    public static class SerialButton extends ShadowBluetoothDevice {
        static volatile BluetoothSocket socket;

        @Implementation
        protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            return socket = createRfcommSocketToServiceRecord(uuid);
        }
    }

    @Test
    public void sppButtonTalksToSelectedContact() throws Exception {
        StubServer server = StubServer.start(0);
        try {
            ClientSession alice = JobRun.signIn(server, "alice");
            JobRun.Peer bob = new JobRun.Peer(server, "bob");
            JobRun.waitFor("contact bob", () -> alice.getContactList().findUser("bob") != null, 30);
            alice.selectContact(alice.getContactList().findUser("bob"), null, null);
            // The service runs; the button is paired, one of the app's buttons (as the PTT buttons screen keeps it), Bluetooth is on.
            Robolectric.buildService(Svc.class).create();
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_CONNECT);
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            BluetoothDevice button = ShadowBluetoothDevice.newInstance(ADDRESS);
            shadowOf(button).setName("Mic PTT");
            shadowOf(adapter).setBondedDevices(Collections.singleton(button));
            shadowOf(adapter).setEnabled(true);
            shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
            AppServices.channelManager().saveChannel(new ProfiledButton(ADDRESS, "Mic PTT", ButtonMode.HOLD_TO_TALK, true));
            // The system reports the button's Bluetooth link; the app opens its serial link.
            app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, button));
            JobRun.waitFor("the serial link to the button", () -> SerialButton.socket != null && SerialButton.socket.isConnected(), 30);
            OutputStream keys = shadowOf(SerialButton.socket).getInputStreamFeeder();
            keys.write("+PTT=P".getBytes(StandardCharsets.UTF_8));
            keys.flush();
            bob.await("message", "alice");
            keys.write("+PTT=R".getBytes(StandardCharsets.UTF_8));
            keys.flush();
            bob.await("end_message", "alice");
        } finally {
            server.close();
        }
    }
}
