package com.seldezo.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import app.contacts.Channel;

import com.seldezo.client.core.ClientSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import stubs.server.StubServer;

/** J14: a channel's short link, opened while alice is signed in, connects her to the channel. */
@RunWith(RobolectricTestRunner.class)
public class InviteJobTest {
    private StubServer server;

    @Before
    public void start() throws Exception {
        server = StubServer.start(0);
    }

    @After
    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.close();
    }

    @Test
    public void channelLinkConnectsChannel() throws Exception {
        ClientSession alice = JobRun.signIn(server, "alice");
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<Svc> svc = Robolectric.buildService(Svc.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, Svc.class),
                svc.get().onBind(new Intent(app, Svc.class)));
        Robolectric.buildActivity(MainActivity.class, SeldezoBaseApplication.createLaunchIntent()).setup();

        JobRun.waitFor("contact Team", () -> alice.getContactList().findChannel("Team") != null, 30);
        Channel team = alice.getContactList().findChannel("Team");
        alice.disconnectChannel(team, false);
        JobRun.waitFor("Team left", () -> !server.getConnectedChannels("alice").contains("Team"), 30);

        // The link's look-up host is reached through this machine's proxy setting: the stand-in server.
        System.setProperty("http.proxyHost", StubServer.HOST);
        System.setProperty("http.proxyPort", String.valueOf(server.getHttpPort()));

        // The browser hands the link to the activity the manifest names for it.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("http://short-links.example/k/Team"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo target = app.getPackageManager().resolveActivity(view, 0);
        assertEquals(ProxyActivity.class.getName(), target.activityInfo.name);
        Robolectric.buildActivity(ProxyActivity.class, view).setup();

        JobRun.waitFor("Team connected on the server", () -> server.getConnectedChannels("alice").contains("Team"), 30);
    }

    /** J14: bob's invitation link, opened by dave (no contacts yet), sends bob dave's add-contact request. */
    @Test
    public void userInviteLinkAsksInviter() throws Exception {
        JobRun.signIn(server, "dave");
        JobRun.Peer bob = new JobRun.Peer(server, "bob");
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<Svc> svc = Robolectric.buildService(Svc.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, Svc.class),
                svc.get().onBind(new Intent(app, Svc.class)));
        Robolectric.buildActivity(MainActivity.class, SeldezoBaseApplication.createLaunchIntent()).setup();
        System.setProperty("http.proxyHost", StubServer.HOST);
        System.setProperty("http.proxyPort", String.valueOf(server.getHttpPort()));

        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("http://short-links.example/?user-invite=bob"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        Robolectric.buildActivity(ProxyActivity.class, view).setup();

        bob.await(j -> "contact_request".equals(j.optString("command")) && "dave".equals(j.optString("username")));
    }
}
