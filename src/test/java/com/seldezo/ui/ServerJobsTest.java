package com.seldezo.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioTrack;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.contacts.ContactItem;

import com.seldezo.client.core.ButtonMode;
import com.seldezo.client.core.ClientSession;
import com.seldezo.platform.AppServices;
import com.seldezo.platform.audio.EncoderSpeex;
import com.seldezo.platform.ptt.HardwarePttButton;
import com.seldezo.ui.settings.notifications.SettingsNotificationsActivity;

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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import stubs.server.StubServer;

/** Jobs against the stand-in server: the app signed in as alice, bob signed in as a bare client (JobRun). */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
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
    public void stopServer() {
        server.close();
    }

    private ContactItem contact(String name, boolean channel) throws Exception {
        ContactItem[] found = new ContactItem[1];
        // A contact is ready once its addresses are known (a user's with his status, a channel's once it is connected).
        JobRun.waitFor("contact " + name, () -> (found[0] = channel ? alice.getContactList().findChannel(name)
                : alice.getContactList().findUser(name)) != null && found[0].getMembers() != null
                && !found[0].getMembers().isEmpty(), 30);
        return found[0];
    }

    /** J6: a text the app sends to a channel (SendTextMessage) reaches the channel's other signed-in member. */
    @Test
    public void textMessageReachesChannelMember() throws Exception {
        ContactItem team = contact("Team", true);
        alice.sendText(team, "Hello Team", null, false);
        JSONObject got = bob.await(j -> j.optString("command").endsWith("text_message") && "Hello Team".equals(j.optString("message")));
        assertEquals("alice", got.optString("author"));
    }

    /**
     * The alert screen the main screen's contact menu opened (other screens it opens meanwhile, such as its permission
     * prompt, passed over): the text typed and sent with its send action.
     */
    private static SendAlertActivity sendFromAlertScreen(MainActivity main, String text) throws InterruptedException {
        Intent[] opened = new Intent[1];
        JobRun.waitFor("the alert screen opened", () -> (opened[0] = shadowOf(main).getNextStartedActivity()) != null
                && new ComponentName(main, SendAlertActivity.class).equals(opened[0].getComponent()), 30);
        SendAlertActivity screen = Robolectric.buildActivity(SendAlertActivity.class, opened[0]).setup().get();
        ((TextView) screen.findViewById(R.id.data)).setText(text);
        shadowOf(screen).clickMenuItem(R.id.menu_send);
        return screen;
    }

    /** J10: "send alert" on a channel's menu opens the alert screen; the members get the alert and the screen closes. */
    @Test
    public void alertScreenAlertsChannel() throws Exception {
        ContactItem team = contact("Team", true);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, SeldezoBaseApplication.createLaunchIntent()).setup();
        main.get().onContactMenu(team, R.id.menu_send_alert, null, null);
        SendAlertActivity screen = sendFromAlertScreen(main.get(), "Gather now");
        JSONObject got = bob.await("channel_alert", "Team");
        assertEquals("Gather now", got.optString("message"));
        assertEquals("alice", got.optString("author"));
        JobRun.waitFor("the alert screen closed", screen::isFinishing, 30);
        main.pause().stop().destroy();
    }

    /** J10: "send alert" on a user's menu opens the alert screen, which alerts the user and closes; "send default alert" alerts at once. */
    @Test
    public void contactMenuAlertsUser() throws Exception {
        ContactItem b = contact("bob", false);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, SeldezoBaseApplication.createLaunchIntent()).setup();
        main.get().onContactMenu(b, R.id.menu_send_alert, null, null);
        SendAlertActivity screen = sendFromAlertScreen(main.get(), "Call me");
        assertEquals("Call me", bob.await("call_alert", "alice").optString("message"));
        JobRun.waitFor("the alert screen closed", screen::isFinishing, 30);
        main.get().onContactMenu(b, R.id.menu_send_default_alert, null, null);
        assertEquals("", bob.await("call_alert", "alice").optString("message"));
        main.pause().stop().destroy();
    }

    /** An audio track that keeps itself, and its first samples, once samples are written to it (16-bit samples, which the shadow drops). */
    @Implements(AudioTrack.class)
    public static class PlayedTrack extends ShadowAudioTrack {
        static final Set<PlayedTrack> played = ConcurrentHashMap.newKeySet();
        volatile short[] first;

        @Implementation
        protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
            if (first == null) {
                first = Arrays.copyOfRange(data, offset, offset + size);
            }
            played.add(this);
            return size;
        }

        /** The plays of the app's sound file (snd/...): tracks whose first samples are the file's (16-bit PCM after its 44-byte header). */
        static long of(String sound) {
            short[] head = new short[8];
            try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(sound)) {
                ByteBuffer.wrap(in.readAllBytes(), 44, 16).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(head);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return played.stream().filter(t -> t.first != null && Arrays.equals(head, Arrays.copyOf(t.first, 8))).count();
        }
    }

    /** J10: alerts to alice (from bob, and in Team) show as call_alert notifications whose sound repeats as the alert settings say. */
    @Test
    @Config(shadows = PlayedTrack.class)
    public void receivedAlertsNotifyAndRepeat() throws Exception {
        // The administrators' settings, which the service's sign-in brings: user alerts sound 3 times (channel alerts
        // twice, the default), a second apart.
        server.setUserSetting("alice", "MaxAlertRepeats", 2);
        server.setUserSetting("alice", "callAlertRepeatInterval", 1);
        server.setUserSetting("alice", "channelAlertRepeatInterval", 1);
        server.setUserSetting("alice", "notificationIncoming", true);
        contact("Team", true);
        contact("bob", false);
        ServiceController<Svc> service = Robolectric.buildService(Svc.class).create().startCommand(0, 1);
        JobRun.waitFor("sign-in of the service start", alice::isSignedIn, 60);
        JobRun.idle(500);
        // The alert sound: each play is a track of the app's player that gets the sound's samples.
        PlayedTrack.played.clear();
        bob.send("{\"command\":\"call_alert\",\"message\":\"Wake up\",\"to\":\"alice\"}", "alice");
        NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        JobRun.waitFor("the alert's notification", () -> notified(nm, "Wake up"), 30);
        assertEquals(AppServices.getStrings().get("notification_received_alert"), ShadowToast.getTextOfLatestToast().toString());
        JobRun.idle(3000);
        assertEquals(3, PlayedTrack.played.size());
        bob.send("{\"command\":\"channel_alert\",\"message\":\"Gather\",\"level\":1,\"channel\":\"Team\"}", null);
        JobRun.waitFor("the channel alert's notification", () -> notified(nm, "Gather"), 30);
        JobRun.idle(2000);
        assertEquals(5, PlayedTrack.played.size());
        service.destroy(); // the app's listeners are static: the next test's events stay off this service
    }

    /**
     * The Alerts screen's sounds (as first set: CTS and texts on, incoming off): a press of the talk button plays the
     * ready-to-talk sound before bob gets the message, bob's text the text message sound; turned on on the screen, the
     * incoming sound plays for bob's voice message; the CTS turned off there, the next press plays none.
     */
    @Test
    @Config(shadows = PlayedTrack.class)
    public void alertsScreenSoundsPlay() throws Exception {
        alice.selectContact(contact("bob", false), null, null);
        AppServices.channelManager().saveChannel(new HardwarePttButton(UUID.randomUUID().toString(), "5007", ButtonMode.HOLD_TO_TALK, true));
        talk();
        bob.send("{\"command\":\"text_message\",\"message\":\"Hi\",\"id\":1,\"to\":\"alice\",\"uid\":\"u1\",\"sts\":"
                + System.currentTimeMillis() / 1000 + "}", "alice");
        JobRun.waitFor("the text message sound", () -> PlayedTrack.of("snd/image.wav") == 1, 30);
        // The Alerts screen: the incoming sound's switch on, the CTS's off.
        SettingsNotificationsActivity alerts = Robolectric.buildActivity(SettingsNotificationsActivity.class).setup().get();
        JobRun.idle(500);
        tapSound(alerts, "alert_incoming");
        tapSound(alerts, "alert_cts");
        bob.send("{\"command\":\"message\",\"message_id\":\"7\",\"to\":\"alice\",\"codec\":\"speex\",\"duration\":100,\"codec_header\":\""
                + Base64.getEncoder().encodeToString(new EncoderSpeex().readBytes()) + "\"}", "alice");
        bob.await(j -> j.has("stream_id"));
        bob.send("{\"command\":\"end_message\",\"message_id\":\"7\",\"to\":\"alice\"}", "alice");
        // the incoming sound: the switch's preview, then bob's message, which ends
        JobRun.waitFor("the incoming sound", () -> PlayedTrack.of("snd/incoming.wav") == 2
                && alice.getMessageManager().getActiveMessage() == null, 30);
        talk(); // no second CTS
    }

    /** The hardware PTT key pressed and released (its broadcasts): bob gets the message once the CTS played (once in all). */
    private void talk() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.seldezo.ptt.down").setPackage(app.getPackageName()));
        bob.await("message", "alice");
        assertEquals(1, PlayedTrack.of("snd/outgoing.wav"));
        app.sendBroadcast(new Intent("com.seldezo.ptt.up").setPackage(app.getPackageName()));
        bob.await("end_message", "alice");
    }

    /** Taps the sound switch of the Alerts screen's row titled with the text of key. */
    private static void tapSound(Activity screen, String key) {
        RecyclerView rows = screen.findViewById(R.id.recycler);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView label = rows.getChildAt(i).findViewById(R.id.setting_label);
            if (label != null && AppServices.getStrings().get(key).contentEquals(label.getText())) {
                rows.getChildAt(i).findViewById(R.id.sound_button).performClick();
            }
        }
    }

    /** A call alert notification (call_alert channel) that shows the text. */
    private static boolean notified(NotificationManager nm, String text) {
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            for (String key : n.extras.keySet()) {
                if (n.getChannelId().endsWith(".call_alert") && String.valueOf(n.extras.get(key)).contains(text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** J12: picking "busy" in the status menu tells the contacts. */
    @Test
    public void statusMenuSetsBusy() throws Exception {
        contact("bob", false);
        new StatusMenu(null, false, false, false, true, alice, new int[] {2, 2, 3}).onItemClick(null, 2);
        bob.await(j -> "status".equals(j.optString("command")) && "alice".equals(j.optString("username"))
                && "busy".equals(j.optString("status")));
        assertEquals(3, alice.getStatus());
    }

    /** SDK: another app's SELECT_CONTACT of bob, then of Team, each broadcasts the new selection (CONTACT_SELECTED). */
    @Test
    public void sdkSelectContactBroadcastsSelection() throws Exception {
        contact("bob", false);
        contact("Team", true);
        Application app = RuntimeEnvironment.getApplication();
        // the running service (signed in already: no second sign-in) takes the SDK's commands
        ServiceController<Svc> service = Robolectric.buildService(Svc.class, new Intent(app, Svc.class).putExtra("disableAutoSignIn", true)).create().startCommand(0, 1);
        List<Intent> selected = new CopyOnWriteArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                selected.add(intent);
            }
        }, new IntentFilter(app.getPackageName() + ".CONTACT_SELECTED"));
        for (String[] contact : new String[][] {{"bob", "0"}, {"Team", "1"}}) {
            selected.clear();
            app.sendBroadcast(new Intent(app.getPackageName() + ".COMMAND").putExtra("COMMAND", "SELECT_CONTACT")
                    .putExtra("CONTACT_NAME", contact[0]).putExtra("CONTACT_TYPE", Integer.parseInt(contact[1])));
            JobRun.waitFor("CONTACT_SELECTED of " + contact[0], () -> !selected.isEmpty()
                    && contact[0].equals(selected.get(selected.size() - 1).getStringExtra("CONTACT_NAME")), 10);
        }
        service.destroy(); // the next tests' events (and received alerts) stay off this service
    }

    /** J19: the hardware PTT broadcast starts a voice message to the selected contact; its release ends it. */
    @Test
    public void pttButtonTalksToSelectedContact() throws Exception {
        alice.selectContact(contact("bob", false), null, null);
        // The PTT key of the broadcast (key code 5007) is one of the app's buttons, as the PTT buttons screen saves it;
        // the receiver hands a release only to a key the app knows.
        AppServices.channelManager().saveChannel(new HardwarePttButton(UUID.randomUUID().toString(), "5007", ButtonMode.HOLD_TO_TALK, true));
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.seldezo.ptt.down").setPackage(app.getPackageName()));
        bob.await("message", "alice");
        app.sendBroadcast(new Intent("com.seldezo.ptt.up").setPackage(app.getPackageName()));
        bob.await("end_message", "alice");
    }
}
