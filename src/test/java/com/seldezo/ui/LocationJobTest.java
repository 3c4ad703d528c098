package com.seldezo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import app.contacts.ContactItem;

import com.seldezo.client.core.ClientSession;
import com.seldezo.platform.AppGlobals;
import com.seldezo.platform.DeviceLocationShadow;
import com.seldezo.ui.locationtracking.LocationTrackingActivity;

import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StubServer;

/** The send-location screen sends the device's location fix to a contact. */
@RunWith(RobolectricTestRunner.class)
public class LocationJobTest {
    private StubServer server;

    @Before
    public void start() throws Exception {
        server = StubServer.start(0);
    }

    @After
    public void stopServer() throws Exception {
        JobRun.stop(server);
    }

    @Test
    public void sendLocationReachesContact() throws Exception {
        sendLocation(false);
    }

    /** The screen is recreated (the device turned) after the user confirmed: the fix that comes then is sent. */
    @Test
    public void sendLocationAfterRecreation() throws Exception {
        sendLocation(true);
    }

    private void sendLocation(boolean recreated) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = app.getSystemService(LocationManager.class);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        ClientSession alice = JobRun.signIn(server, "alice");
        JobRun.Peer bob = new JobRun.Peer(server, "bob");
        // bob's device subscribes again telling the server its features: it takes locations (bit 8).
        bob.send("{\"command\":\"subscribe\",\"v\":2,\"did\":\"test\",\"f\":8,\"location\":[]}", null);
        ContactItem[] found = new ContactItem[1];
        JobRun.waitFor("bob online with his features", () -> (found[0] = alice.getContactList().findUser("bob")) != null
                && found[0].getStatus() != 0 && (found[0].getFlags() & 8) != 0, 30);

        ActivityController<SendLocationActivity> screen = Robolectric.buildActivity(SendLocationActivity.class,
                new Intent(app, SendLocationActivity.class).putExtra("contactId", found[0].getId())).setup();
        // The user confirms the "send location" dialog.
        JobRun.waitFor("send location dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing(), 30);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        if (recreated) {
            JobRun.idle(300); // the confirmation is handled
            screen.recreate();
        }

        // The system reports a fix, as the device's location provider would, once the app listens to it (its
        // request goes to the location manager when the Play-services connection fails, which comes late).
        JobRun.waitFor("the app listening for GPS fixes",
                () -> !shadowOf(lm).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty(), 30);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.2082);
        fix.setLongitude(16.3738);
        fix.setAccuracy(12f);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(fix);
        JSONObject got = bob.await("send_location", null);
        assertEquals(48.2082, got.getDouble("latitude"), 1e-4);
        assertEquals(16.3738, got.getDouble("longitude"), 1e-4);
        screen.destroy(); // its location request ends (the tracker is one per process)
        JobRun.waitFor("the GPS listener removed",
                () -> shadowOf(lm).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty(), 30);
    }

    /** With the administrators' geotracking on, the device's fixes reach the server at the set interval, with battery and signal. */
    @Test
    public void geotrackingReportsFixes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = app.getSystemService(LocationManager.class);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        server.setUserSetting("alice", "geotracking", true);
        server.setUserSetting("alice", "geotrackingReportInterval", 2);
        ClientSession alice = JobRun.signIn(server, "alice");
        JobRun.waitFor("the app listening for GPS fixes",
                () -> !shadowOf(lm).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty(), 30);
        // A fix every 1.5 s for 6 s: one goes to the server at once, then the first one 2 s or more after the last sent, so
        // one every 3 s. (A fix reaches the app some ms after it is made, so fixes exactly 2 s apart could be held back.)
        for (int i = 0; i < 5; i++) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(48.2 + i * 0.001);
            fix.setLongitude(16.37);
            fix.setAccuracy(10f);
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(lm).simulateLocation(fix);
            JobRun.idle(1500);
        }
        JobRun.waitFor("three location reports", () -> server.getLocationReports("alice").size() >= 3, 30);
        JobRun.idle(1000);
        List<JSONObject> reports = server.getLocationReports("alice");
        assertEquals(3, reports.size());
        assertEquals(48.2, reports.get(0).getDouble("latitude"), 1e-4);
        assertTrue(reports.get(0).has("batteryLevel") && reports.get(0).has("signalStrength"));
        // Signing out stops the tracking.
        alice.signOut();
        JobRun.waitFor("the GPS listener removed",
                () -> shadowOf(lm).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty(), 30);
    }

    /**
     * The location not yet allowed, the main screen (its start-up request answered) opens no
     * background-location screen while the administrators' geotracking is off. Once it is on, alice signed in again,
     * the screen opens; the user allows the location there (not in the background) and the device's fixes reach the
     * server.
     */
    @Test
    @Config(shadows = DeviceLocationShadow.class)
    public void trackingScreenStartsTracking() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LocationManager lm = app.getSystemService(LocationManager.class);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ClientSession alice = JobRun.signIn(server, "alice");
        Robolectric.buildService(Svc.class, new Intent().putExtra("disableAutoSignIn", true)).create().startCommand(0, 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, SeldezoBaseApplication.createLaunchIntent()).setup().get();
        JobRun.idle(500);
        answer(main, shadowOf(main).getLastRequestedPermission(), PackageManager.PERMISSION_DENIED);
        JobRun.idle(500);
        assertNull(trackingScreen(main));
        server.setUserSetting("alice", "geotracking", true);
        server.setUserSetting("alice", "geotrackingReportInterval", 2);
        alice.signOut();
        JobRun.signIn(server, "alice");
        Intent[] opened = new Intent[1];
        JobRun.waitFor("the location screen", () -> (opened[0] = trackingScreen(main)) != null, 30);
        LocationTrackingActivity screen = Robolectric.buildActivity(LocationTrackingActivity.class, opened[0]).setup().get();
        ViewGroup layout = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        layout.getChildAt(layout.getChildCount() - 1).performClick(); // Continue
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        answer(screen, shadowOf(screen).getLastRequestedPermission(), PackageManager.PERMISSION_GRANTED);
        answer(screen, shadowOf(screen).getLastRequestedPermission(), PackageManager.PERMISSION_DENIED); // not in the background
        shadowOf(main).receiveResult(opened[0], shadowOf(screen).getResultCode(), null);
        JobRun.waitFor("the app listening for GPS fixes",
                () -> !shadowOf(lm).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty(), 30);
        // The device has a fix each second until one reaches the server (a report goes out every 2 s).
        BooleanSupplier reported = () -> server.getLocationReports("alice").stream().anyMatch(r -> r.optDouble("latitude") > 48);
        for (int s = 0; s < 30 && !reported.getAsBoolean(); s++) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(48.2 + s * 0.001);
            fix.setLongitude(16.37);
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(lm).simulateLocation(fix);
            JobRun.idle(1000);
        }
        assertTrue("no report of the fixes", reported.getAsBoolean());
        alice.signOut(); // the tracking ends (the tracker is one per process)
        JobRun.waitFor("the GPS listener removed",
                () -> shadowOf(lm).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty(), 30);
    }

    /** The background-location screen that the main screen started (for a result), null when none. */
    private static Intent trackingScreen(MainActivity main) {
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(main).getNextStartedActivityForResult()) != null) {
            if (new ComponentName(main, LocationTrackingActivity.class).equals(next.intent.getComponent())) {
                return next.intent;
            }
        }
        return null;
    }

    /** The user answers the screen's permission request (one answer for all its permissions). */
    private static void answer(android.app.Activity screen, ShadowActivity.PermissionsRequest asked, int result) {
        assertNotNull("no permission request", asked);
        int[] results = new int[asked.requestedPermissions.length];
        Arrays.fill(results, result);
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
    }

    /** A location bob sends shows at its own point: its recents row's "open location" hands a maps app that point. */
    @Test
    public void receivedLocationOpensAtItsPoint() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ClientSession alice = JobRun.signIn(server, "alice");
        JobRun.Peer bob = new JobRun.Peer(server, "bob");
        ContactItem[] found = new ContactItem[1];
        JobRun.waitFor("bob online", () -> (found[0] = alice.getContactList().findUser("bob")) != null
                && found[0].getStatus() != 0, 30);
        bob.send("{\"command\":\"send_location\",\"latitude\":47.0707,\"longitude\":15.4395,\"acc\":25,\"rgl\":\"Graz\","
                + "\"uid\":\"loc-1\",\"sts\":" + System.currentTimeMillis() / 1000 + "}", "alice");
        JobRun.waitFor("bob's location in the recents", () -> alice.getRecents().hasItems(), 30);
        // A maps app takes geo: links.
        ComponentName maps = new ComponentName("org.example.maps", "org.example.maps.Map");
        IntentFilter geo = new IntentFilter(Intent.ACTION_VIEW);
        geo.addDataScheme("geo");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(maps);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(maps, geo);
        // The contacts screen opens on the recents; the row's menu opens the location in a maps app.
        ActivityController<App> screen = Robolectric.buildActivity(App.class).setup();
        App main = screen.get();
        ListView[] recents = new ListView[1];
        int[] row = new int[1];
        JobRun.waitFor("the recents row", () -> findRow(main.getWindow().getDecorView(), found[0], recents, row), 30);
        recents[0].getOnItemLongClickListener().onItemLongClick(recents[0], null, row[0], row[0]);
        choose(ShadowDialog.getLatestDialog(), AppGlobals.getDeviceInfo().formatName("menu_recents_open_location"));
        Robolectric.buildActivity(PickMapActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The picker waits for the location's history item, then offers the maps app.
        JobRun.waitFor("the maps app choice", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 30);
        choose(ShadowDialog.getLatestDialog(), "org.example.maps");
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(maps, shown.getComponent());
        assertTrue(shown.getDataString(), shown.getDataString().startsWith("geo:47.0707,15.4395?"));
        screen.pause().stop().destroy(); // its listeners go
    }

    /** Finds the recents row of the contact's location. */
    private static boolean findRow(View view, ContactItem contact, ListView[] list, int[] row) {
        if (view instanceof ListView) {
            ListView lv = (ListView) view;
            for (int i = 0; i < lv.getCount(); i++) {
                ContactListItemView item = ViewHelper.getListItem(lv, i);
                if (item instanceof RecentsListItem && item.contact == contact && ((RecentsListItem) item).getItem().getItemType() == 512) {
                    list[0] = lv;
                    row[0] = i;
                    return true;
                }
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (findRow(((ViewGroup) view).getChildAt(i), contact, list, row)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Clicks the dialog's list entry showing the text. */
    private static void choose(android.app.Dialog dialog, String text) {
        ListView list = findList(dialog.getWindow().getDecorView());
        for (int i = 0; i < list.getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            if (texts(v).contains(text)) {
                list.performItemClick(v, i, i);
                return;
            }
        }
        throw new AssertionError("no entry " + text);
    }

    private static String texts(View view) {
        if (view instanceof android.widget.TextView) {
            return ((android.widget.TextView) view).getText().toString();
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            sb.append(texts(((ViewGroup) view).getChildAt(i))).append('|');
        }
        return sb.toString();
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = findList(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The map screen, opened for a contact (MainActivity.openLocation's intent without a message), follows its changes. */
    @Test
    public void locationScreenFollowsContact() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ClientSession alice = JobRun.signIn(server, "alice");
        JobRun.Peer bob = new JobRun.Peer(server, "bob");
        ContactItem[] found = new ContactItem[1];
        JobRun.waitFor("bob online", () -> (found[0] = alice.getContactList().findUser("bob")) != null
                && found[0].getStatus() != 0, 30);
        ActivityController<LocationActivity> controller = Robolectric.buildActivity(LocationActivity.class,
                new Intent(app, LocationActivity.class).putExtra("contact", found[0].toJson().toString())).setup();
        LocationActivity screen = controller.get();
        screen.setTitle("");
        // bob turns busy: the session's contact-list change reaches the screen, which names the map again.
        bob.send("{\"command\":\"status_update\",\"status\":\"busy\"}", null);
        JobRun.waitFor("the map's title", () -> AppGlobals.getDeviceInfo().formatName("contacts_you")
                .contentEquals(screen.getTitle()), 30);
        controller.pause().stop().destroy(); // no longer the app's current screen
    }
}
