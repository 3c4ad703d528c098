package com.seldezo.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;

import com.seldezo.client.core.ClientSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StubServer;

/** J16 (flaky: the notification sometimes never shows; outside CI until traced) against the stand-in server: the app signed in as alice, bob a bare client (JobRun). */
@RunWith(RobolectricTestRunner.class)
public class NotificationJobTest {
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

    /** J16: a text from a contact shows a message notification. */
    @Test
    public void incomingTextShowsNotification() throws Exception {
        JobRun.waitFor("contact bob", () -> alice.getContactList().findUser("bob") != null, 30);
        // The app's service, which shows the message notifications (Robolectric runs no service by itself).
        Robolectric.buildService(Svc.class).create().startCommand(0, 1);
        bob.send("{\"command\":\"text_message\",\"message\":\"Hello Alice\",\"id\":1,\"to\":\"alice\",\"uid\":\"u1\",\"sts\":"
                + System.currentTimeMillis() / 1000 + "}", "alice");
        NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        JobRun.waitFor("message notification", () -> {
            for (Notification n : shadowOf(nm).getAllNotifications()) {
                for (String key : n.extras.keySet()) {
                    if (String.valueOf(n.extras.get(key)).contains("Hello Alice")) {
                        return true;
                    }
                }
            }
            return false;
        }, 30);
    }
}
