package com.seldezo.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.TextView;

import app.contacts.ContactItem;

import com.seldezo.client.core.ClientSession;

import net.beltator.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppWidgetManager;

import stubs.server.StubServer;

/** The home-screen widget and its contact picker, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class WidgetJobTest {
    private StubServer server;

    @After
    public void stopServer() throws Exception {
        JobRun.stop(server);
    }

    /** A widget placed before the app starts talks to the recent contact with its talk button and ends with the next tap. */
    @Test
    public void widgetPlacedBeforeStartTalksAndEnds() throws Exception {
        server = StubServer.start(0);
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        widgets.bindAppWidgetId(7, new ComponentName(app, WidgetProvider.class)); // on the home screen before the start-up chain ran
        ClientSession alice = JobRun.signIn(server, "alice");
        JobRun.Peer bob = new JobRun.Peer(server, "bob");
        ContactItem[] contact = new ContactItem[1];
        JobRun.waitFor("contact bob", () -> (contact[0] = alice.getContactList().findUser("bob")) != null, 30);
        alice.selectContact(contact[0], null, null);
        shadowOf(app).clearStartedServices();

        // The widget's talk button (its TOGGLE broadcast) starts the service, which the system runs, and talks to bob.
        Intent toggle = new Intent("com.seldezo.ptt.TOGGLE").setClass(app, WidgetProvider.class).putExtra("com.seldezo.WIDGET_ID", 7);
        app.sendBroadcast(toggle);
        bob.await("message", "alice");
        JobRun.waitFor("the service the widget starts", () -> shadowOf(app).peekNextStartedService() != null, 30);
        ServiceController<Svc> svc = Robolectric.buildService(Svc.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        JobRun.idle(1500);
        // the widget (the build's layout as RemoteViews) shows the recent contact it talks to
        assertEquals("Bob Baker", ((TextView) widgets.getViewFor(7).findViewById(R.id.name)).getText().toString());
        app.sendBroadcast(toggle); // the next tap ends the message
        bob.await("end_message", "alice");
        svc.destroy();
    }

    /** Another app's contact pick (ACTION_PICK to the SDK's picker) lists the contacts and returns bob's CONTACT_* extras. */
    @Test
    public void pickerListsContactsAndReturnsPicked() throws Exception {
        server = StubServer.start(0);
        ClientSession alice = JobRun.signIn(server, "alice");
        JobRun.waitFor("contact bob", () -> alice.getContactList().findUser("bob") != null, 30);
        Intent pick = new Intent(Intent.ACTION_PICK).setClassName("net.beltator", "com.seldezo.sdk.Activity").putExtra("TABS", "USERS,CHANNELS");
        ActivityController<com.seldezo.sdk.Activity> picker = Robolectric.buildActivity(com.seldezo.sdk.Activity.class, pick).setup();
        JobRun.waitFor("bob listed", () -> JobRun.tapRow(picker.get().getWindow().getDecorView(), "bob"), 10);
        ShadowActivity shadow = shadowOf(picker.get());
        assertEquals(android.app.Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("bob", shadow.getResultIntent().getStringExtra("CONTACT_NAME"));
        assertEquals("Bob Baker", shadow.getResultIntent().getStringExtra("CONTACT_FULL_NAME"));
        assertEquals(0, shadow.getResultIntent().getIntExtra("CONTACT_TYPE", -1));
    }
}
