package com.seldezo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;
import android.widget.Toast;

import app.contacts.ContactItem;
import app.contacts.NewsBotContact;
import app.history.HistoryItem;
import app.history.MessageHistory;
import app.transport.ReceivedMessage;

import com.seldezo.client.core.ClientSession;
import com.seldezo.platform.HttpClient;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import net.beltator.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

/** The user-interaction lock (MDM broadcasts), the dispatch call list, the news bot. */
@RunWith(RobolectricTestRunner.class)
public class NewsDispatchJobTest {
    private StubServer server;
    private ClientSession alice;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
    }

    @After
    public void stopServer() throws Exception {
        JobRun.stop(server);
        for (String p : new String[] {"remoteconfig.enable_newsbot", "remoteconfig.delay_newsbot_until_activity",
                "https.proxyHost", "https.proxyPort", "javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword"}) {
            System.clearProperty(p);
        }
    }

    /** The network's Remote Config turns the news bot on: the news item of the stand-in's feed shows in the news contact's history. */
    @Test
    public void newsBotShowsNews() throws Exception {
        System.setProperty("remoteconfig.enable_newsbot", "true");
        System.setProperty("remoteconfig.delay_newsbot_until_activity", "false");
        // The bot's fixed host is reached through this machine's proxy setting (the stand-in, whose certificate it trusts).
        System.setProperty("https.proxyHost", StubServer.HOST);
        System.setProperty("https.proxyPort", String.valueOf(server.getPort()));
        System.setProperty("javax.net.ssl.trustStore", new File(server.getBaseDir(), "keys/server.p12").getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "stubserver");
        alice = JobRun.signIn(server, "alice");
        JobRun.waitFor("the news item in the news contact's history", () -> {
            MessageHistory history = alice.getMessageHistory();
            app.history.Snapshot snapshot = history == null ? null : history.takeSnapshot(NewsBotContact.instance, 0, 100, -1, null);
            for (int i = 0; snapshot != null && i < snapshot.getItem().size(); i++) {
                // a received text keeps its text as its display name
                if ("Welcome to the local network.".equals(((HistoryItem) snapshot.getItem().get(i)).getDisplayName())) {
                    return true;
                }
            }
            return false;
        }, 30);
    }

    /** A host whose certificate has expired is not trusted: the news bot's https request to it fails. */
    @Test
    public void expiredCertificateIsRefused() throws Exception {
        File keys = new File(server.getBaseDir(), "keys");
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(keys, "expired.p12"))) {
            ks.load(in, "stubserver".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "stubserver".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("{}".getBytes());
            exchange.close();
        });
        https.start();
        // only the CA that issued the host's certificate is trusted
        System.setProperty("javax.net.ssl.trustStore", new File(keys, "zes-root-ca.p12").getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "stubserver");
        try {
            // the request as NewsFetcher makes it
            ReceivedMessage r = new HttpClient().get("https://localhost:" + https.getAddress().getPort() + "/messages", null, true, true, null);
            assertFalse("an expired certificate was trusted", r.complete);
        } finally {
            https.stop(0);
        }
    }

    private ContactItem channel(String name) throws Exception {
        ContactItem[] found = new ContactItem[1];
        JobRun.waitFor("channel " + name, () -> (found[0] = alice.getContactList().findChannel(name)) != null
                && found[0].getMembers() != null && !found[0].getMembers().isEmpty(), 30);
        return found[0];
    }

    /** The MDM's disable broadcast locks the user out of sending (its reason is shown); enable lifts it. */
    @Test
    public void userInteractionLockRefusesSending() throws Exception {
        alice = JobRun.signIn(server, "alice");
        ContactItem team = channel("Team");
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = mainScreen();
        app.sendBroadcast(new Intent("com.seldezo.intent.userInteractions.disable").putExtra("reason", "Driving mode"));
        JobRun.idle(1000);
        main.onContactMenu(team, R.id.menu_send_location, null, null);
        JobRun.idle(500);
        assertEquals("Driving mode", toastText());
        assertNull("location screen opened while locked", shadowOf(app).getNextStartedActivity());

        app.sendBroadcast(new Intent("com.seldezo.intent.userInteractions.enable"));
        JobRun.idle(1000);
        ShadowToast.reset();
        main.onContactMenu(team, R.id.menu_send_location, null, null);
        JobRun.idle(500);
        assertNull("lock still on: " + toastText(), ShadowToast.getLatestToast());
    }

    /** Without a reason the lock shows the default one; the server's enable_user_interactions lifts it. */
    @Test
    public void serverLiftsUserInteractionLock() throws Exception {
        alice = JobRun.signIn(server, "alice");
        ContactItem team = channel("Team");
        MainActivity main = mainScreen();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.seldezo.intent.userInteractions.disable"));
        JobRun.idle(1000);
        main.onContactMenu(team, R.id.menu_send_location, null, null);
        JobRun.idle(500);
        assertEquals("Default touch disable reason", toastText());

        server.enableUserInteractions("alice");
        long end = System.currentTimeMillis() + 30000;
        do {
            ShadowToast.reset();
            main.onContactMenu(team, R.id.menu_send_location, null, null);
            JobRun.idle(500);
        } while (ShadowToast.getLatestToast() != null && System.currentTimeMillis() < end);
        assertNull("lock still on: " + toastText(), ShadowToast.getLatestToast());
    }

    /** The launcher's main screen, with the screens it opened by itself taken off the queue. */
    private static MainActivity mainScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, SeldezoBaseApplication.createLaunchIntent()).setup().get();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the screens the launcher opened by itself
        }
        return main;
    }

    /** The text of the last toast shown (the app's toasts are its own toast layout). */
    private static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : String.valueOf(((TextView) toast.getView().findViewById(R.id.text)).getText());
    }
}
