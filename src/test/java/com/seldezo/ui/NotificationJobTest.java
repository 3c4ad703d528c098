package com.seldezo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.contacts.ContactItem;

import com.seldezo.client.core.ClientSession;
import com.seldezo.platform.permission.PermissionHelper;
import com.seldezo.platform.ptt.ButtonSource;
import com.seldezo.sdk.PermissionsActivity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.beltator.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.server.StubServer;

/** Notifications against the stand-in server: the app signed in as alice, bob a bare client (JobRun). */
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
    public void stopServer() throws Exception {
        JobRun.stop(server);
    }

    /**
     * The service's status notification shows the user's status; a text from a contact, and one to a channel,
     * show a message notification, whose tap opens the contact; signing out clears them.
     */
    @Test
    public void incomingTextShowsNotification() throws Exception {
        JobRun.waitFor("contact bob", () -> alice.getContactList().findUser("bob") != null, 30);
        // The app's service, which shows the status and message notifications (Robolectric runs no service by itself).
        Svc svc = Robolectric.buildService(Svc.class).create().startCommand(0, 1).get();
        // Its start signs in anew: the text is sent once that sign-in is done.
        JobRun.waitFor("sign-in of the service start", alice::isSignedIn, 60);
        JobRun.idle(500); // the status notification follows the sign-in event
        NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        assertEquals(4096, shadowOf(svc).getLastForegroundNotificationId());
        Notification status = shadowOf(nm).getNotification(4096);
        assertNotNull(nm.getNotificationChannel(status.getChannelId()));
        assertTrue((status.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        View view = status.contentView.apply(svc, new FrameLayout(svc));
        assertEquals("Available", ((TextView) view.findViewById(R.id.notificationDescription)).getText().toString());
        bob.send("{\"command\":\"text_message\",\"message\":\"Hello Alice\",\"id\":1,\"to\":\"alice\",\"uid\":\"u1\",\"sts\":"
                + System.currentTimeMillis() / 1000 + "}", "alice");
        JobRun.waitFor("message notification", () -> notified(nm, "Hello Alice"), 30);
        // a text bob writes to the Team channel
        bob.send("{\"command\":\"channel_text_message\",\"message\":\"Hello Team\",\"to\":\"Team\"}", null);
        JobRun.waitFor("channel message notification", () -> notified(nm, "Hello Team"), 30);
        // a tap on bob's notification opens bob
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if (String.valueOf(n.extras.get(Notification.EXTRA_TEXT)).contains("Hello Alice")) {
                Robolectric.buildActivity(MainActivity.class, shadowOf(n.contentIntent).getSavedIntent()).setup();
            }
        }
        JobRun.waitFor("bob opened", () -> alice.getSelectedContact() != null && "bob".equals(alice.getSelectedContact().getName()), 30);
        alice.signOut();
        JobRun.waitFor("message notifications cleared", () -> !notified(nm, "Hello Alice") && !notified(nm, "Hello Team"), 10);
    }

    /**
     * The status notification's status button (its broadcast to NotificationIconReceiver) turns available to
     * solo, then to busy: the notification shows Busy and bob sees alice busy.
     */
    @Test
    public void statusToggleSetsBusy() throws Exception {
        Svc svc = Robolectric.buildService(Svc.class).create().startCommand(0, 1).get();
        JobRun.waitFor("sign-in of the service start", alice::isSignedIn, 60);
        NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        JobRun.waitFor("status notification", () -> "Available".equals(statusText(svc, nm)), 30);
        for (int press = 0; press < 2; press++) {
            Notification status = shadowOf(nm).getNotification(4096);
            status.contentView.apply(svc, new FrameLayout(svc)).findViewById(R.id.statusButton).performClick();
            JobRun.idle(500);
        }
        JobRun.waitFor("Busy shown", () -> "Busy".equals(statusText(svc, nm)), 30);
        bob.await(j -> "status".equals(j.optString("command")) && "alice".equals(j.optString("username"))
                && "busy".equals(j.optString("status")));
    }

    /**
     * While alice sends (an SDK app's BEGIN_MESSAGE command to the service), the status notification shows the
     * talk target with its push-to-talk and open-talk buttons. Once idle, its push-to-talk starts a message to bob and a
     * second tap ends it; with the main screen in the background, its open button brings it up on bob's talk page.
     */
    @Test
    public void sendingShowsTalkButtons() throws Exception {
        // the service, started as when signed in (no sign-in anew)
        Svc svc = Robolectric.buildService(Svc.class, new Intent().putExtra("disableAutoSignIn", true)).create().startCommand(0, 1).get();
        ContactItem[] found = new ContactItem[1];
        JobRun.waitFor("contact bob", () -> (found[0] = alice.getContactList().findUser("bob")) != null, 30);
        alice.selectContact(found[0], null, null);
        NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        JobRun.waitFor("status notification", () -> shadowOf(nm).getNotification(4096) != null, 30);
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(app.getPackageName() + ".COMMAND").putExtra("COMMAND", "BEGIN_MESSAGE"));
        bob.await("message", "alice");
        View[] view = new View[1];
        JobRun.waitFor("the talk buttons", () -> {
            Notification status = shadowOf(nm).getNotification(4096);
            view[0] = status.bigContentView == null ? null : status.bigContentView.apply(svc, new FrameLayout(svc));
            return view[0] != null && view[0].findViewById(R.id.pttButton).getVisibility() == View.VISIBLE
                    && view[0].findViewById(R.id.openTalkScreenButton).getVisibility() == View.VISIBLE;
        }, 10);
        app.sendBroadcast(new Intent(app.getPackageName() + ".COMMAND").putExtra("COMMAND", "END_MESSAGE"));
        bob.await("end_message", "alice");
        for (String command : new String[] {"message", "end_message"}) {
            view[0].findViewById(R.id.pttButton).performClick();
            bob.await(command, "alice");
        }
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                SeldezoBaseApplication.createLaunchIntent()).setup().pause().stop();
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        view[0].findViewById(R.id.openTalkScreenButton).performClick();
        JobRun.idle(500);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open == null ? null : open.getComponent().getClassName());
        main.newIntent(open).restart().resume();
        JobRun.idle(500);
        assertEquals("bob", String.valueOf(main.get().getTitle()));
    }

    /**
     * With the microphone refused, the status notification's push-to-talk (the PendingIntent it gets from
     * NotificationStateProvider, to NotificationIconReceiver) sends bob nothing: PERMISSION_ERRORS names the microphone
     * and the microphone dialog opens; a press of the talk page's button broadcasts the error without the dialog.
     */
    @Test
    public void refusedMicrophoneIsReported() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        Robolectric.buildService(Svc.class, new Intent().putExtra("disableAutoSignIn", true)).create().startCommand(0, 1);
        ContactItem[] found = new ContactItem[1];
        JobRun.waitFor("contact bob", () -> (found[0] = alice.getContactList().findUser("bob")) != null, 30);
        alice.selectContact(found[0], null, null);
        List<Intent> errors = new CopyOnWriteArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                errors.add(intent);
            }
        }, new IntentFilter(app.getPackageName() + ".PERMISSION_ERRORS"));
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        new NotificationStateProvider(app).getPttIntent(alice.getSelection()).send();
        JobRun.waitFor("the permission error", () -> errors.size() == 1, 10);
        assertEquals(PermissionHelper.RECORD_AUDIO, errors.get(0).getIntExtra("LATEST_PERMISSION_ERROR", 0));
        Intent dialog = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionsActivity.class.getName(), dialog == null ? null : dialog.getComponent().getClassName());
        assertTrue(dialog.getBooleanExtra("PERMISSION_MICROPHONE", false));
        alice.beginMessage(ButtonSource.Screen, found[0], null, null); // the talk page's button (ContactDetailsView)
        JobRun.waitFor("the talk button's permission error", () -> errors.size() == 2, 10);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(bob.received.stream().noneMatch(j -> "message".equals(j.optString("command"))));
    }

    private static boolean notified(NotificationManager nm, String text) {
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            for (String key : n.extras.keySet()) {
                if (String.valueOf(n.extras.get(key)).contains(text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String statusText(Svc svc, NotificationManager nm) {
        Notification status = shadowOf(nm).getNotification(4096);
        View view = status == null ? null : status.contentView.apply(svc, new FrameLayout(svc));
        return view == null ? null : ((TextView) view.findViewById(R.id.notificationDescription)).getText().toString();
    }
}
