package com.seldezo.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import app.contacts.ContactItem;
import app.history.MessageHistory;

import com.seldezo.client.core.ClientSession;
import com.seldezo.platform.plugins.PlugInActivity;
import com.seldezo.ui.endshift.DefaultEndShiftManager;
import com.seldezo.ui.shareddevicesplugin.ShiftCountdownActivity;

import net.beltator.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubs.server.StubServer;

/**
 * A shared device's shift: the start-shift screen (drawn as on a device) puts the worker's name in the
 * profile and closes, and stays closed during the shift; plugging in the charger shows the countdown screen,
 * after which the shift ends: history cleared, profile name cleared, the start-shift screen back; Start pressed
 * there while signed out opens the main screen and closes it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShiftJobTest {
    private StubServer server;

    @After
    public void stopServer() {
        server.close();
    }

    @Test
    public void chargerEndsShift() throws Exception {
        server = StubServer.start(0);
        // The network's administrators make alice a shared-device account whose shifts end on the charger.
        server.setUserSetting("alice", "enableSharedDeviceAccounts", true);
        server.setUserSetting("alice", "endShiftOnDeviceCharging", true);
        JobRun.Peer bob = new JobRun.Peer(server, "bob");
        ClientSession alice = JobRun.signIn(server, "alice");
        Application app = RuntimeEnvironment.getApplication();
        // The plugin opens the start-shift screen; the worker types a name and starts the shift.
        PlugInActivity start = Robolectric.buildActivity(PlugInActivity.class, started(app, PlugInActivity.class)).setup().get();
        ((EditText) start.findViewById(R.id.editText)).setText("Carol Shift");
        start.findViewById(R.id.button).performClick();
        JobRun.waitFor("shift started", () -> DefaultEndShiftManager.INSTANCE.isReadyToEnd(), 30);
        JobRun.waitFor("the worker's name in the profile on the server", () -> profileHas("Carol Shift"), 10);
        assertTrue("start-shift screen closed", start.isFinishing());

        // A text from bob lands in the history during the shift.
        ContactItem[] contact = new ContactItem[1];
        JobRun.waitFor("contact bob", () -> (contact[0] = alice.getContactList().findUser("bob")) != null, 30);
        bob.send("{\"command\":\"text_message\",\"message\":\"Shift note\",\"id\":1,\"to\":\"alice\",\"uid\":\"u7\",\"sts\":"
                + System.currentTimeMillis() / 1000 + "}", "alice");
        MessageHistory history = alice.getMessageHistory();
        JobRun.waitFor("text in history", () -> count(history, contact[0]) > 0, 30);
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertTrue("start-shift screen back during the shift", i.getComponent() == null
                    || !PlugInActivity.class.getName().equals(i.getComponent().getClassName()));
        }

        // The charger is plugged in: the countdown screen, then the end of the shift.
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        Robolectric.buildActivity(ShiftCountdownActivity.class, started(app, ShiftCountdownActivity.class)).setup();
        JobRun.waitFor("shift ended", () -> !DefaultEndShiftManager.INSTANCE.isReadyToEnd(), 40);
        JobRun.waitFor("history cleared", () -> count(history, contact[0]) == 0, 10);
        JobRun.waitFor("the name cleared from the profile on the server", () -> !profileHas("Carol Shift"), 10);
        PlugInActivity again = Robolectric.buildActivity(PlugInActivity.class, started(app, PlugInActivity.class)).setup().get();

        // Start pressed while signed out (no connection, none coming): the main screen opens and this one closes.
        alice.signOut();
        JobRun.waitFor("signed out", () -> !alice.isConnected() && !alice.isSigningIn(), 30);
        ((EditText) again.findViewById(R.id.editText)).setText("Dan Shift");
        again.findViewById(R.id.button).performClick();
        started(app, MainActivity.class);
        assertTrue("start-shift screen closed", again.isFinishing());
    }

    private boolean profileHas(String text) {
        try {
            return server.getProfile("alice").toString().contains(text);
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** The next activity the app starts, which must be of the class. */
    private static Intent started(Application app, Class<? extends Activity> screen) throws InterruptedException {
        Intent[] found = new Intent[1];
        JobRun.waitFor(screen.getSimpleName(), () -> {
            Intent i = shadowOf(app).getNextStartedActivity();
            if (i != null && i.getComponent() != null && screen.getName().equals(i.getComponent().getClassName())) {
                found[0] = i;
            }
            return found[0] != null;
        }, 30);
        assertNotNull(found[0]);
        return found[0];
    }

    private static int count(MessageHistory history, ContactItem contact) {
        app.history.Snapshot snapshot = history.isLoaded() ? null : history.takeSnapshot(contact, 0, 100, -1, null);
        return snapshot == null || !snapshot.isReady() ? -1 : snapshot.getItem().size();
    }
}
