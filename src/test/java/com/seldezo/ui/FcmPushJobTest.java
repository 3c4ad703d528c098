package com.seldezo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.PowerManager;

import com.google.firebase.messaging.RemoteMessage;
import com.seldezo.client.core.ClientSession;
import com.seldezo.platform.PowerManagerImpl;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StubServer;

/** An FCM push wakes the app (own class: AppServices' locale manager, made once a JVM, keeps the first test's app). */
@RunWith(RobolectricTestRunner.class)
public class FcmPushJobTest {
    private StubServer server;

    @Before
    public void start() throws Exception {
        server = StubServer.start(0);
    }

    @After
    public void stop() {
        server.close();
    }

    /** An FCM voice push that reaches the app while its connection waits for a retry wakes it: the service starts and it is back online. */
    @Test
    public void fcmPushWakesReconnectingApp() throws Exception {
        ClientSession alice = JobRun.signIn(server, "alice");
        int port = server.getPort();
        int httpPort = server.getHttpPort();
        server.close();
        ClientSession.restartConnection(alice);
        JobRun.waitFor("the retry wait, the app's texts loaded", () -> alice.isSigningIn() && !alice.isConnecting()
                && alice.isReconnecting() && SeldezoBaseApplication.getInstance().isReady(), 60);
        server = StubServer.start(port, httpPort);
        JobRun.Peer bob = new JobRun.Peer(server, "bob");

        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).clearStartedServices();
        FirebaseCloudMessagingService fcm = Robolectric.buildService(FirebaseCloudMessagingService.class).get();
        fcm.onMessageReceived(new RemoteMessage.Builder("push@fcm.googleapis.com").addData("username", "bob").build());
        JobRun.waitFor("the service the push starts", () -> shadowOf(app).peekNextStartedService() != null, 30);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(Svc.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(Svc.class, started).create().startCommand(0, 1);

        JobRun.waitFor("sign-in after the push", alice::isSignedIn, 60);
        bob.await(j -> "status".equals(j.optString("command")) && "alice".equals(j.optString("username"))
                && !"offline".equals(j.optString("status")));

        // Signed out, a push is let be; the wake lock it took ends all the same.
        alice.signOut();
        JobRun.waitFor("sign-out", () -> !alice.isSignedIn() && !alice.isActive(), 30);
        fcm.onMessageReceived(new RemoteMessage.Builder("push@fcm.googleapis.com").addData("username", "bob").build());
        Field field = PowerManagerImpl.class.getDeclaredField("wakeLock");
        field.setAccessible(true);
        PowerManager.WakeLock lock = (PowerManager.WakeLock) field.get(PowerManagerImpl.getInstance());
        assertTrue(lock.isHeld());
        JobRun.waitFor("the push's wake lock released", () -> !lock.isHeld(), 30);
    }
}
