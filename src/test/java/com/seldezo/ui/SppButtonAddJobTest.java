package com.seldezo.ui;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.seldezo.platform.AppServices;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothDevice;

/** The add-PTT-button screen links to the paired SPP buttons; the one pressed becomes one of the app's buttons. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SppButtonJobTest.SerialButton.class)
public class SppButtonAddJobTest {
    private static final String ADDRESS = "00:11:22:33:44:66";

    @Test
    public void pressedSppButtonIsAdded() throws Exception {
        Seldezo app = (Seldezo) RuntimeEnvironment.getApplication();
        JobRun.waitFor("start-up chain", app::isInitialized, 30);
        // The button is paired and Bluetooth switched on while the app runs.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice button = ShadowBluetoothDevice.newInstance(ADDRESS);
        shadowOf(button).setName("Mic PTT");
        shadowOf(adapter).setBondedDevices(Collections.singleton(button));
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        AddPttButtonActivity screen = Robolectric.buildActivity(AddPttButtonActivity.class).setup().get();
        JobRun.waitFor("the serial link to the button", () -> SppButtonJobTest.SerialButton.socket != null
                && SppButtonJobTest.SerialButton.socket.isConnected(), 30);
        assertNull(AppServices.accessories().findSppDevice(ADDRESS));
        shadowOf(SppButtonJobTest.SerialButton.socket).getInputStreamFeeder().write("+PTT=P".getBytes(StandardCharsets.UTF_8));
        JobRun.waitFor("the pressed button among the PTT buttons", () -> AppServices.accessories().findSppDevice(ADDRESS) != null, 30);
        assertTrue("the screen closes", screen.isFinishing());
    }
}
