package com.seldezo.ui;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import app.contacts.ContactItem;

import com.seldezo.client.core.ClientSession;
import com.seldezo.ui.overlay.OverlayControllerHolder;
import com.seldezo.ui.overlay.OverlayService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import stubs.server.StubServer;

/** J21: the floating overlay: the main screen starts the overlay service; bob's bubble talks to bob when tapped. */
@RunWith(RobolectricTestRunner.class)
public class OverlayJobTest {
    private StubServer server;

    @After
    public void stopServer() {
        server.close();
    }

    @Test
    public void bubbleTalksToContact() throws Exception {
        server = StubServer.start(0);
        ShadowSettings.setCanDrawOverlays(true); // the user allowed the app to draw over other apps
        ClientSession alice = JobRun.signIn(server, "alice");
        JobRun.Peer bob = new JobRun.Peer(server, "bob");
        ContactItem[] contact = new ContactItem[1];
        JobRun.waitFor("contact bob", () -> (contact[0] = alice.getContactList().findUser("bob")) != null, 30);

        // The main screen starts the overlay service (DefaultOverlayHandler.hideOverlay); the system runs it.
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, SeldezoBaseApplication.createLaunchIntent()).setup();
        JobRun.idle(1000);
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null
                && (started.getComponent() == null || !OverlayService.class.getName().equals(started.getComponent().getClassName()))) {
        }
        assertNotNull("overlay service started", started);
        OverlayService service = Robolectric.buildService(OverlayService.class, started).create().startCommand(0, 1).get();
        ShadowWindowManagerImpl windows = Shadow.extract(service.getSystemService("window"));

        // bob's contact goes on the screen as a bubble (DefaultOverlayHandler.showContact, the talk screen's call)
        OverlayControllerHolder.Companion.get().showContact(main.get(), contact[0]);
        View[] bubble = new View[1];
        JobRun.waitFor("bob's bubble", () -> (bubble[0] = findBubble(windows, "Bob Baker")) != null, 10);

        // a tap on the bubble talks to bob, a second tap ends the message
        tap(bubble[0]);
        bob.await("message", "alice");
        JobRun.idle(1500);
        tap(bubble[0]);
        bob.await("end_message", "alice");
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
