package com.seldezo.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.seldezo.client.core.ClientSession;

import net.beltator.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

import stubs.server.StubServer;

/** J3: alice adds dave (not yet her contact) from the add-contact screens; the server and dave hear of it. */
@RunWith(RobolectricTestRunner.class)
public class AddContactJobTest {
    private StubServer server;

    @Before
    public void start() throws Exception {
        server = StubServer.start(0);
    }

    @After
    public void stop() {
        server.close();
    }

    @Test
    public void addUserFromProfileReachesServer() throws Exception {
        ClientSession alice = JobRun.signIn(server, "alice");
        JobRun.Peer dave = new JobRun.Peer(server, "dave");
        Application app = RuntimeEnvironment.getApplication();

        // The main screen (bound to the service as at start-up) opens the add-user screen.
        ServiceController<Svc> svc = Robolectric.buildService(Svc.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, Svc.class),
                svc.get().onBind(new Intent(app, Svc.class)));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                SeldezoBaseApplication.createLaunchIntent()).setup();
        main.get().startAddUser();

        // The found user's profile in its add mode: "add" returns the contact with result 14.
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, new Intent(app, ProfileActivity.class)
                .putExtra("type", ProfileActivity.ProfileMode.ADD.toString()).putExtra("contact_name", "dave")
                .putExtra("contact_type", 0)).setup().get();
        profile.findViewById(R.id.profile_done).performClick();
        ShadowActivity sp = shadowOf(profile);
        assertEquals(14, sp.getResultCode());

        // The add-user screen passes it on; the main screen adds the contact.
        shadowOf(main.get()).receiveResult(new Intent(main.get(), AddUserActivity.class), 14, sp.getResultIntent());

        JSONObject request = dave.await("contact_request", "alice");
        assertEquals("alice", request.optString("username"));
        JobRun.waitFor("dave in alice's contacts", () -> alice.getContactList().findUser("dave") != null, 30);
    }
}
