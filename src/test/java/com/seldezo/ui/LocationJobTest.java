package com.seldezo.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import androidx.appcompat.app.AlertDialog;

import app.contacts.ContactItem;

import com.seldezo.client.core.ClientSession;
import com.seldezo.platform.AppGlobals;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StubServer;

/** J8: the send-location screen sends the device's location fix to a contact. */
@RunWith(RobolectricTestRunner.class)
public class LocationJobTest {
    private StubServer server;

    @Before
    public void start() throws Exception {
        server = StubServer.start(0);
    }

    @After
    public void stopServer() {
        server.close();
    }

    @Test
    public void sendLocationReachesContact() throws Exception {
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

        SendLocationActivity screen = Robolectric.buildActivity(SendLocationActivity.class,
                new Intent(app, SendLocationActivity.class).putExtra("contactId", found[0].getId())).setup().get();
        // The user confirms the "send location" dialog.
        JobRun.waitFor("send location dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing(), 30);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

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
        LocationActivity screen = Robolectric.buildActivity(LocationActivity.class,
                new Intent(app, LocationActivity.class).putExtra("contact", found[0].toJson().toString())).setup().get();
        screen.setTitle("");
        // bob turns busy: the session's contact-list change reaches the screen, which names the map again.
        bob.send("{\"command\":\"status_update\",\"status\":\"busy\"}", null);
        JobRun.waitFor("the map's title", () -> AppGlobals.getDeviceInfo().formatName("contacts_you")
                .contentEquals(screen.getTitle()), 30);
    }
}
