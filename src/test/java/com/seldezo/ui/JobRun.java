package com.seldezo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import app.contacts.ContactItem;
import app.history.MessageHistory;

import app.transport.MessageBuilder;
import app.transport.ProtocolParser;
import app.transport.ServerAddress;
import app.transport.TcpTransport;

import com.seldezo.client.core.ClientSession;
import com.seldezo.platform.AppServices;
import com.seldezo.platform.history.SqliteHistoryStore;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import lib.core.util.StringCompare;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StubServer;

/**
 * Support of the job tests: the app as Robolectric starts it (the manifest's Application and its start-up
 * chain) signed in to the stand-in server as a user of its data file, and other users as bare clients.
 */
public final class JobRun {
    private JobRun() {
    }

    /** Waits for the start-up chain, then signs in as the sign-in screen does (work network, typed password); the microphone is allowed. */
    public static ClientSession signIn(StubServer server, String user) throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        Seldezo app = (Seldezo) RuntimeEnvironment.getApplication();
        waitFor("start-up chain", app::isInitialized, 30);
        // the user allowed the microphone when the main screen asked for it
        shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        ClientSession client = AppServices.getClient();
        client.runInitialSetup(server.getNetworkUrl(), user, StringCompare.encode(user + "-pass"), false, false, false,
                AppServices.getScheduler(), null, null, null);
        waitFor("sign-in of " + user, client::isSignedIn, 60);
        return client;
    }

    /**
     * Ends a job test. The app's listeners and threads are static and outlive the test in this JVM, so its client signs
     * out and its events run here while the server still answers: none reaches the next test's app before that app has
     * loaded its settings. Then the server closes. (Before this test's app has started up, the client is still the last
     * test's, which its own teardown signed out.)
     */
    public static void stop(StubServer server) throws InterruptedException {
        try {
            if (((Seldezo) RuntimeEnvironment.getApplication()).isInitialized()) {
                idle(1000); // the events on their way run first: a message's notification reads the history, which sign-out closes
                AppServices.getClient().signOut();
                idle(500);
            }
        } finally {
            if (server != null) {
                server.close();
            }
        }
    }

    /** The items of the user's history as its store holds them, which the history reads when it is opened again. */
    public static List<Object> storedHistory(ClientSession client) {
        SqliteHistoryStore store = new SqliteHistoryStore();
        store.openFile(new File(MessageHistory.dataFolder(), MessageHistory.prefixFor(client.getUsername(),
                client.getAccount().getNetworkUrl())) + File.separator);
        try {
            Object[] items = store.createTask(null, null, null, null, null, null, null).snapshot();
            return (items == null) ? List.of() : Arrays.asList(items);
        } finally {
            store.close();
        }
    }

    /** Runs the main looper (its clock advances with it) while the app's threads and the server work. */
    public static void idle(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    public static void waitFor(String what, BooleanSupplier done, int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            idle(100);
        }
    }

    /** Taps the row of the contact named name in the first list under root that shows it; false while none does. */
    public static boolean tapRow(View root, String name) {
        if (root instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) root;
            for (int i = 0; i < list.getCount(); i++) {
                ContactItem contact = ViewHelper.getContact(list, i);
                if ((contact != null) && name.equals(contact.getRawName())) {
                    list.performItemClick(null, i, i);
                    return true;
                }
            }
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (tapRow(((ViewGroup) root).getChildAt(i), name)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Another signed-in user: a bare client of the stand-in server; what it receives is kept (sender in "_from"). */
    public static final class Peer {
        final String user;
        final StubServer server;
        final TcpTransport transport = new TcpTransport();
        final List<JSONObject> received = new CopyOnWriteArrayList<>();
        /** The binary (voice data) packets received. */
        final List<ProtocolParser> voice = new CopyOnWriteArrayList<>();

        public Peer(StubServer server, String user) throws Exception {
            this.user = user;
            this.server = server;
            transport.setTimeout(5000);
            assertEquals(0, transport.connect(new ServerAddress(StubServer.HOST, server.getPort())));
            Thread reader = new Thread(() -> {
                while (true) {
                    ProtocolParser p = new ProtocolParser();
                    int state = transport.sendPacket(p);
                    if (state > 2) {
                        return;
                    }
                    try {
                        if (state == 0) {
                            received.add(new JSONObject(p.getLength()).put("_from", p.getUserName()));
                        }
                    } catch (Exception notJson) {
                        voice.add(p); // voice data
                    }
                }
            }, "peer " + user);
            reader.setDaemon(true);
            reader.start();
            send("{\"command\":\"logon\",\"username\":\"" + user + "\",\"password\":\"" + user + "-pass\"}", null);
            assertTrue(await(j -> j.optBoolean("success")).has("sid"));
            send("{\"command\":\"subscribe\",\"v\":2,\"did\":\"test\",\"location\":[]}", null);
            await(j -> j.has("location"));
        }

        public void send(String json, String recipient) {
            byte[] packet = MessageBuilder.buildUnsignedPacket(false, json.getBytes(StandardCharsets.UTF_8), user,
                    null, recipient, server.getNetworkName(), null, null, null, null, null, false);
            assertEquals(0, transport.sendBytes(packet));
        }

        /** The first packet received that matches (waiting up to 30 s). */
        public JSONObject await(Predicate<JSONObject> match) throws InterruptedException {
            JSONObject[] found = new JSONObject[1];
            waitFor(user + "'s packet", () -> {
                for (JSONObject j : received) {
                    if (match.test(j)) {
                        found[0] = j;
                        return received.remove(j);
                    }
                }
                return false;
            }, 30);
            return found[0];
        }

        /** The first push of the command (sent by from, or any sender for null). */
        public JSONObject await(String command, String from) throws InterruptedException {
            return await(j -> command.equals(j.optString("command")) && (from == null || from.equals(j.optString("_from"))));
        }
    }
}
