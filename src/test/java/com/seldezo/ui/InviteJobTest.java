package com.seldezo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TextView;

import app.contacts.Channel;

import com.seldezo.client.core.ClientSession;
import com.seldezo.platform.AppServices;

import net.beltator.R;

import lib.core.util.StringCompare;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import stubs.server.StubServer;

/** Invitations and deep links, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class InviteJobTest {
    private StubServer server;

    @Before
    public void start() throws Exception {
        // The stand-in on servers.config's ports: also the public network, where a user's links and shares are
        // taken (a work network's accounts take none: ClientSession.isOfflineAllowed).
        server = StubServer.start(28225, 28280);
    }

    /** alice signed in on the public network (no network URL), as the sign-in screen signs in without one. */
    private static ClientSession signInPublic() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        JobRun.waitFor("start-up chain", ((Seldezo) RuntimeEnvironment.getApplication())::isInitialized, 30);
        ClientSession alice = AppServices.getClient();
        alice.post(() -> alice.signIn("", "alice", StringCompare.encode("alice-pass"), false, false, false, null, null, null, null));
        JobRun.waitFor("sign-in of alice", alice::isSignedIn, 60);
        return alice;
    }

    @After
    public void stop() throws Exception {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        JobRun.stop(server);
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
        svc.destroy(); // the app's listeners are static: the next test's events stay off this service
    }

    /** A channel's invite link (InviteLinkBuilder's channel-invite parameter) connects that channel. */
    @Test
    public void channelInviteLinkConnectsChannel() throws Exception {
        ClientSession alice = JobRun.signIn(server, "alice");
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<Svc> svc = Robolectric.buildService(Svc.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, Svc.class),
                svc.get().onBind(new Intent(app, Svc.class)));
        Robolectric.buildActivity(MainActivity.class, SeldezoBaseApplication.createLaunchIntent()).setup();

        JobRun.waitFor("contact Team", () -> alice.getContactList().findChannel("Team") != null, 30);
        alice.disconnectChannel(alice.getContactList().findChannel("Team"), false);
        JobRun.waitFor("Team left", () -> !server.getConnectedChannels("alice").contains("Team"), 30);

        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.app-site.example/data?channel-invite=Team"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        Robolectric.buildActivity(ProxyActivity.class, view).setup();

        JobRun.waitFor("Team connected on the server", () -> server.getConnectedChannels("alice").contains("Team"), 30);
        svc.destroy();
    }

    /**
     * Three invitation links in a row (the app's own scheme, the invitation host, the invite link the app builds),
     * from dave, frank and grace, opened by alice (who has contacts): each inviter gets her add-contact request.
     */
    @Test
    public void userInviteLinksAskInviter() throws Exception {
        ClientSession alice = signInPublic();
        JobRun.waitFor("contact bob", () -> alice.getContactList().findUser("bob") != null, 30);
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<Svc> svc = Robolectric.buildService(Svc.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, Svc.class),
                svc.get().onBind(new Intent(app, Svc.class)));
        Robolectric.buildActivity(MainActivity.class, SeldezoBaseApplication.createLaunchIntent()).setup();
        System.setProperty("http.proxyHost", StubServer.HOST);
        System.setProperty("http.proxyPort", String.valueOf(server.getHttpPort()));

        String[][] links = {{"dave", "seldezo://dave?accept=1"}, {"frank", "http://i.app-site.example/frank"},
                {"grace", "https://www.app-site.example/data?user-invite=grace"}};
        for (String[] invite : links) {
            JobRun.Peer inviter = new JobRun.Peer(server, invite[0]);
            String link = invite[1];
            // The browser hands the link to the activity the manifest names for it.
            Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
            assertEquals(link, ProxyActivity.class.getName(), app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
            Robolectric.buildActivity(ProxyActivity.class, view).setup();
            inviter.await(j -> "contact_request".equals(j.optString("command")) && "alice".equals(j.optString("username")));
        }
        svc.destroy();
    }

    /** An e-mail invitation from the add-user screen, whose invitation service fails, still sends the download link. */
    @Test
    public void failedInvitationSendsDownloadLink() throws Exception {
        signInPublic();
        // The invitation service's host and the link shortener reach the stand-in, which serves neither.
        for (String scheme : new String[] {"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", StubServer.HOST);
            System.setProperty(scheme + ".proxyPort", String.valueOf(server.getHttpPort()));
        }
        AddUserActivity screen = Robolectric.buildActivity(AddUserActivity.class).setup().get();
        ((TextView) screen.findViewById(R.id.add_contact_name)).setText("erin@example.com");
        screen.findViewById(R.id.add_contact_search).performClick();
        // Its invite button, which the screen shows once the search found no one with that address.
        screen.findViewById(R.id.add_contact_search_invite).performClick();

        Intent[] mail = new Intent[1];
        JobRun.waitFor("the e-mail", () -> (mail[0] = shadowOf(screen).getNextStartedActivity()) != null, 30);
        assertEquals(Intent.ACTION_SENDTO, mail[0].getAction());
        assertEquals("erin@example.com", mail[0].getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        String link = mail[0].getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(link, link.contains("link=https://www.app-site.example/&apn=" + screen.getPackageName()));
    }
}
