package com.seldezo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.seldezo.client.core.ClientSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StubServer;

/** A push's start broadcast (com.seldezo.pushUsername) wakes the signed-out app, which signs in again. */
@RunWith(RobolectricTestRunner.class)
public class PushJobTest {
    private StubServer server;

    @Before
    public void start() throws Exception {
        server = StubServer.start(0);
    }

    @After
    public void stop() throws Exception {
        JobRun.stop(server);
    }

    /** The push token Firebase hands the app reaches the server with alice's sign-in. */
    @Test
    public void pushTokenReachesServer() throws Exception {
        Seldezo app = (Seldezo) RuntimeEnvironment.getApplication();
        JobRun.waitFor("start-up chain", app::isInitialized, 30);
        Robolectric.buildService(FirebaseCloudMessagingService.class).create().get().onNewToken("push-token-1");
        JobRun.signIn(server, "alice");
        assertEquals("push-token-1", server.getPushToken("alice"));
    }

    @Test
    public void pushStartSignsIn() throws Exception {
        ClientSession alice = JobRun.signIn(server, "alice");
        JobRun.Peer bob = new JobRun.Peer(server, "bob");
        alice.signOut();
        JobRun.idle(1000);
        bob.received.clear();

        // The push handler's start broadcast for a voice message from bob, to the app's receiver.
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.seldezo.intent.start").setPackage(app.getPackageName())
                .putExtra("com.seldezo.pushUsername", "bob"));
        JobRun.idle(500);
        // The system starts the service the receiver asked for.
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("no service started", started);
        assertEquals(Svc.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(Svc.class, started).create().startCommand(0, 1);

        JobRun.waitFor("sign-in after the push", alice::isSignedIn, 60);
        bob.await(j -> "status".equals(j.optString("command")) && "alice".equals(j.optString("username"))
                && !"offline".equals(j.optString("status")));
    }
}
