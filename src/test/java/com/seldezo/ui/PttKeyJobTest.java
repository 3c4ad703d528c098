package com.seldezo.ui;

import android.view.KeyEvent;

import app.contacts.ContactItem;

import com.seldezo.client.core.ButtonMode;
import com.seldezo.client.core.ClientSession;
import com.seldezo.platform.AppServices;
import com.seldezo.platform.ptt.HardwarePttButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PttKeyJobTest {
    private StubServer server;
    private JobRun.Peer bob;
    private ClientSession alice;

    @Before
    public void signIn() throws Exception {
        server = StubServer.start(0);
        bob = new JobRun.Peer(server, "bob");
        alice = JobRun.signIn(server, "alice");
    }

    @After
    public void stopServer() {
        server.close();
    }

    /** J19: the device's PTT key, held on the main screen, talks to the selected contact; its release ends the message. */
    @Test
    public void pttKeyOnMainScreenTalksToSelectedContact() throws Exception {
        ContactItem[] found = new ContactItem[1];
        JobRun.waitFor("contact bob", () -> (found[0] = alice.getContactList().findUser("bob")) != null, 30);
        alice.selectContact(found[0], null, null);
        int key = KeyEvent.KEYCODE_F12;
        // The key is one of the app's PTT buttons, as the PTT buttons screen saves it.
        AppServices.channelManager().saveChannel(new HardwarePttButton(UUID.randomUUID().toString(), String.valueOf(key), ButtonMode.HOLD_TO_TALK, true));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, SeldezoBaseApplication.createLaunchIntent()).setup().get();
        JobRun.idle(1000);
        main.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
        bob.await("message", "alice");
        main.onKeyUp(key, new KeyEvent(KeyEvent.ACTION_UP, key));
        bob.await("end_message", "alice");
    }
}
