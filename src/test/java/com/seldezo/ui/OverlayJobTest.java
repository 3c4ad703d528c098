package com.seldezo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.seldezo.client.core.ClientSession;
import com.seldezo.ui.overlay.OverlayService;

import net.beltator.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.ref.WeakReference;

import stubs.server.StubServer;

/**
 * The floating overlay: the main screen starts the overlay service; the talk page's XOLO button puts bob's bubble
 * on the screen, which talks to bob when tapped. A class of its own: the app's foreground state (AppLifecycle) counts
 * the activities of the JVM's first Application only.
 */
@RunWith(RobolectricTestRunner.class)
public class OverlayJobTest {
    private StubServer server;

    @After
    public void stopServer() {
        server.close();
    }

    /** The talk page's XOLO button puts bob on the screen as a bubble (the overlay service the main screen started); tapping it talks to bob; the service, once destroyed, is let go. */
    @Test
    public void talkPageBubbleTalksToContact() throws Exception {
        server = StubServer.start(0);
        server.setUserSetting("alice", "enableOverlays", true); // the network's administrator turned the overlays on
        ShadowSettings.setCanDrawOverlays(true); // the user allowed the app to draw over other apps
        ClientSession alice = JobRun.signIn(server, "alice");
        JobRun.Peer bob = new JobRun.Peer(server, "bob");
        JobRun.waitFor("contact bob", () -> alice.getContactList().findUser("bob") != null, 30);

        // The main screen starts the overlay service (DefaultOverlayHandler.hideOverlay); the system runs it.
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, SeldezoBaseApplication.createLaunchIntent()).setup();
        JobRun.idle(1000);
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null
                && (started.getComponent() == null || !OverlayService.class.getName().equals(started.getComponent().getClassName()))) {
        }
        assertNotNull("overlay service started", started);
        ServiceController<OverlayService> service = Robolectric.buildService(OverlayService.class, started).create().startCommand(0, 1);
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService("window"));

        // bob's row on the contacts page opens his talk page, whose XOLO button puts him on the screen as a bubble.
        JobRun.waitFor("bob listed", () -> JobRun.tapRow(main.get().getWindow().getDecorView(), "bob"), 10);
        JobRun.idle(500);
        View xolo = main.get().findViewById(R.id.details_button_xolo);
        assertEquals(View.VISIBLE, xolo.getVisibility());
        xolo.performClick();
        View[] bubble = new View[1];
        JobRun.waitFor("bob's bubble", () -> (bubble[0] = findBubble(windows, "Bob Baker")) != null, 10);

        // a tap on the bubble talks to bob, a second tap ends the message
        tap(bubble[0]);
        bob.await("message", "alice");
        JobRun.idle(1500);
        tap(bubble[0]);
        bob.await("end_message", "alice");
        service.destroy();
        // the destroyed service is let go: nothing of the app holds it any more
        WeakReference<OverlayService> destroyed = new WeakReference<>(service.get());
        service = null;
        bubble[0] = null;
        JobRun.idle(500);
        for (int i = 0; i < 20 && destroyed.get() != null; i++) {
            System.gc();
            Thread.sleep(100);
        }
        assertNull("destroyed overlay service still held", destroyed.get());
    }

    private static View findBubble(ShadowWindowManagerImpl windows, String name) {
        for (View v : windows.getViews()) {
            if (v instanceof TextView && name.equals(((TextView) v).getText().toString())) {
                return v;
            }
        }
        return null;
    }

    private static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }
}
