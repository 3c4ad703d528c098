package com.seldezo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.contacts.ContactItem;

import com.seldezo.client.core.ButtonMode;
import com.seldezo.client.core.ClientSession;
import com.seldezo.platform.AppServices;
import com.seldezo.platform.audio.EncoderSpeex;
import com.seldezo.platform.ptt.HardwarePttButton;
import com.seldezo.ui.settings.behavior.SettingsBehaviorActivity;
import com.seldezo.ui.settings.notifications.SettingsNotificationsActivity;
import com.seldezo.ui.settings.notifications.SettingsNotificationsDetailActivity;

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
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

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
    public void stopServer() throws Exception {
        JobRun.stop(server);
    }

    private ContactItem contact(String name, boolean channel) throws Exception {
        ContactItem[] found = new ContactItem[1];
        // A contact is ready once its addresses are known (a user's with his status, a channel's once it is connected).
        JobRun.waitFor("contact " + name, () -> (found[0] = channel ? alice.getContactList().findChannel(name)
                : alice.getContactList().findUser(name)) != null && found[0].getMembers() != null
                && !found[0].getMembers().isEmpty(), 30);
        return found[0];
    }

    /** A text the app sends to a channel (SendTextMessage) reaches the channel's other signed-in member. */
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

    /** "send alert" on a channel's menu opens the alert screen; the members get the alert and the screen closes. */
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

    /** "send alert" on a user's menu opens the alert screen, which alerts the user and closes; "send default alert" alerts at once; signed out, the screen fails and takes input again. */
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
        // signed out while the screen is open: sending fails and the screen takes input again
        main.get().onContactMenu(b, R.id.menu_send_alert, null, null);
        JobRun.waitFor("the alert screen opened again", () -> shadowOf(main.get()).peekNextStartedActivity() != null, 30);
        SendAlertActivity unsent = Robolectric.buildActivity(SendAlertActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup().get();
        alice.signOut();
        shadowOf(unsent).clickMenuItem(R.id.menu_send);
        JobRun.waitFor("the alert screen told of the failure", () -> unsent.rootView.isEnabled() && !unsent.sending, 30);
        main.pause().stop().destroy();
    }

    /**
     * An audio track that keeps itself, and its first samples, once samples are written to it (16-bit samples, which the
     * shadow drops); the streams of the tracks started are kept too.
     */
    @Implements(AudioTrack.class)
    public static class PlayedTrack extends ShadowAudioTrack {
        static final Set<PlayedTrack> played = ConcurrentHashMap.newKeySet();
        static final List<Integer> streams = new CopyOnWriteArrayList<>();
        volatile short[] first;
        @RealObject
        AudioTrack track;

        @Implementation
        protected void play() {
            streams.add(track.getAudioAttributes().getVolumeControlStream());
            super.play();
        }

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

    /** Alerts to alice (from bob, and in Team) show as call_alert notifications whose sound repeats as the alert settings say. */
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

    /**
     * The Alerts screen's System notifications, text vibration and connection rows: with "Users only" bob's text to
     * alice is notified and his text in Team is not, with "None" neither, with "All" both; his text vibrates with the
     * text vibration on (as first set), not with it off. With the connection rows off (as first set) the stand-in
     * closed under alice and her reconnection play no sound; turned on, the lost sound and the restored one.
     */
    @Test
    @Config(shadows = PlayedTrack.class)
    public void alertsScreenTextAndConnectionRows() throws Exception {
        contact("Team", true);
        contact("bob", false);
        ServiceController<Svc> service = Robolectric.buildService(Svc.class).create().startCommand(0, 1);
        JobRun.waitFor("sign-in of the service start", alice::isSignedIn, 60);
        SettingsNotificationsActivity alerts = Robolectric.buildActivity(SettingsNotificationsActivity.class).setup().get();
        NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        ShadowVibrator vibrator = shadowOf(RuntimeEnvironment.getApplication().getSystemService(Vibrator.class));
        String[] modes = {"users", "none", "all"};
        long[] second = {0};
        for (int mode = 0; mode < modes.length; mode++) {
            String m = modes[mode];
            pickSystemNotifications(alerts, (mode + 1) % 3); // its options: All, Users only, None
            if (mode == 1) {
                tapRowButton(alerts, "options_chat_message", R.id.vibrate_button); // the text vibration off
            }
            ShadowVibrator.reset();
            // a channel text's id is the second the stand-in stamps it with (ts): one a second
            JobRun.waitFor("the next second", () -> System.currentTimeMillis() / 1000 > second[0], 5);
            second[0] = System.currentTimeMillis() / 1000;
            bob.send("{\"command\":\"channel_text_message\",\"message\":\"Team " + m + "\",\"to\":\"Team\"}", null);
            bob.send("{\"command\":\"text_message\",\"message\":\"Hi " + m + "\",\"id\":" + mode + ",\"to\":\"alice\",\"uid\":\"u" + mode
                    + "\",\"sts\":" + System.currentTimeMillis() / 1000 + "}", "alice");
            int sounds = mode + 1;
            JobRun.waitFor("the text message sound", () -> PlayedTrack.of("snd/image.wav") == sounds, 30);
            JobRun.waitFor(m + ": the texts' notifications", () -> notified(nm, "Hi " + m) != m.equals("none")
                    && notified(nm, "Team " + m) == m.equals("all"), 30);
            assertEquals(m, mode == 0 ? 100 : 0, vibrator.getMilliseconds());
        }
        for (int on = 0; on < 2; on++) {
            if (on == 1) { // each switch turned on plays its sound once (its preview)
                tapSound(alerts, "alert_connection_lost");
                tapSound(alerts, "alert_connection_restored");
            }
            int port = server.getPort();
            int httpPort = server.getHttpPort();
            server.close();
            server.closeLinks();
            JobRun.waitFor("the connection lost", () -> !alice.getConnectionManager().isConnected(), 30);
            server = StubServer.start(port, httpPort);
            JobRun.waitFor("alice connected again", alice::isConnected, 60);
        }
        JobRun.waitFor("the connection sounds", () -> PlayedTrack.of("snd/connection_lost.wav") == 2
                && PlayedTrack.of("snd/connection_found.wav") == 2, 30);
        service.destroy(); // the app's listeners are static: the next test's events stay off this service
    }

    /** Picks the option at index of the Alerts screen's System notifications row (its last, a spinner). */
    private static void pickSystemNotifications(Activity screen, int index) throws InterruptedException {
        RecyclerView rows = screen.findViewById(R.id.recycler);
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        JobRun.idle(200);
        Spinner spinner = rows.findViewHolderForAdapterPosition(rows.getAdapter().getItemCount() - 1).itemView.findViewById(R.id.spinner);
        spinner.setSelection(index);
        spinner.getOnItemSelectedListener().onItemSelected(spinner, spinner.getSelectedView(), index, index); // as its layout does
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

    /** The text message's sound screen marks the chosen sound alone; the mark moves to a sound tapped there. */
    @Test
    public void soundScreenMarksChosenSound() throws Exception {
        SettingsNotificationsDetailActivity sounds = openSoundScreen("options_chat_message");
        assertEquals(List.of(text("options_alerts_sounds_high_chirp")), markedRows(sounds));
        tapRow(sounds, R.id.text, text("options_alerts_sounds_bloop_one"));
        JobRun.waitFor("the tapped sound marked alone", () -> List.of(text("options_alerts_sounds_bloop_one")).equals(markedRows(sounds)), 10);
    }

    /**
     * A sound picked with the sound screen's add row (a file app returns it) is listed and, chosen there,
     * plays for bob's text; a picked file that is no sound is listed with the format error and can't be chosen.
     */
    @Test
    @Config(shadows = PlayedTrack.class)
    public void pickedSoundIsListedAndPlays() throws Exception {
        SettingsNotificationsDetailActivity sounds = openSoundScreen("options_chat_message");
        Application app = RuntimeEnvironment.getApplication();
        ResolveInfo files = new ResolveInfo();
        files.activityInfo = new ActivityInfo();
        files.activityInfo.packageName = "com.example.files";
        files.activityInfo.name = "com.example.files.Pick";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_GET_CONTENT).setType("audio/*"), files);
        // A copy of a sound that the text message does not play, and a text file.
        File ding = new File(app.getCacheDir(), "Ding.wav");
        File notes = new File(app.getCacheDir(), "Notes.wav");
        try (InputStream in = app.getAssets().open("snd/texting.wav")) {
            Files.copy(in, ding.toPath());
        }
        Files.write(notes.toPath(), "not a sound".getBytes());
        for (File file : new File[] {ding, notes}) {
            tapRow(sounds, R.id.text, null);
            FilePickActivity picker = Robolectric.buildActivity(FilePickActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
            shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                    new Intent().setData(Uri.fromFile(file)));
            JobRun.waitFor(file.getName() + " listed", () -> rowTexts(sounds, R.id.text, row -> true).contains(file.getName()), 30);
        }
        assertEquals(List.of(text("options_alert_error_format")), rowTexts(sounds, R.id.error_text, row -> row.findViewById(R.id.error_text).isShown()));
        tapRow(sounds, R.id.text, "Notes.wav");
        assertEquals(List.of(text("options_alerts_sounds_high_chirp")), markedRows(sounds));
        tapRow(sounds, R.id.text, "Ding.wav");
        JobRun.waitFor("Ding.wav marked alone", () -> List.of("Ding.wav").equals(markedRows(sounds)), 10);
        bob.send("{\"command\":\"text_message\",\"message\":\"Hi\",\"id\":1,\"to\":\"alice\",\"uid\":\"u1\",\"sts\":"
                + System.currentTimeMillis() / 1000 + "}", "alice");
        JobRun.waitFor("Ding.wav played", () -> PlayedTrack.of("snd/texting.wav") == 1, 30);
    }

    /** With no app to pick a file, the sound screen's add row tells the user so. */
    @Test
    public void soundPickWithoutAppShowsError() throws Exception {
        SettingsNotificationsDetailActivity sounds = openSoundScreen("options_chat_message");
        tapRow(sounds, R.id.text, null);
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(FilePickActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        JobRun.idle(500);
        PopupWindow shown = shadowOf(app).getLatestPopupWindow();
        assertEquals(text("options_alert_error_browse"), ((TextView) shown.getContentView().findViewById(R.id.text)).getText().toString());
    }

    private static String text(String key) {
        return AppServices.getStrings().get(key);
    }

    /** The Alerts screen's row titled with the text of key opens its sound screen. */
    private static SettingsNotificationsDetailActivity openSoundScreen(String key) throws InterruptedException {
        SettingsNotificationsActivity alerts = Robolectric.buildActivity(SettingsNotificationsActivity.class).setup().get();
        JobRun.idle(500);
        tapRow(alerts, R.id.setting_label, text(key));
        return Robolectric.buildActivity(SettingsNotificationsDetailActivity.class, shadowOf(alerts).getNextStartedActivity()).setup().get();
    }

    /** Taps the first row of the screen's list whose view textId shows text (null: the sound screen's add row, no radio button). */
    private static void tapRow(Activity screen, int textId, String text) throws InterruptedException {
        RecyclerView rows = screen.findViewById(R.id.recycler);
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            View row = row(rows, i);
            if (text == null ? row.findViewById(R.id.radio) == null && row.findViewById(textId) != null
                    : row.findViewById(textId) != null && text.contentEquals(((TextView) row.findViewById(textId)).getText())) {
                row.performClick();
                JobRun.idle(300);
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** The texts of the sound screen's rows whose radio button is marked. */
    private static List<String> markedRows(Activity screen) {
        return rowTexts(screen, R.id.text, row -> row.findViewById(R.id.radio) != null && ((RadioButton) row.findViewById(R.id.radio)).isChecked());
    }

    /** The texts (view textId) of the screen's list rows that have one and match. */
    private static List<String> rowTexts(Activity screen, int textId, Predicate<View> match) {
        RecyclerView rows = screen.findViewById(R.id.recycler);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            View row = row(rows, i);
            if (row.findViewById(textId) != null && match.test(row)) {
                texts.add(((TextView) row.findViewById(textId)).getText().toString());
            }
        }
        return texts;
    }

    /** The list's row at position i, scrolled to. */
    private static View row(RecyclerView rows, int i) {
        rows.scrollToPosition(i);
        shadowOf(Looper.getMainLooper()).idle();
        return rows.findViewHolderForAdapterPosition(i).itemView;
    }

    /** Taps the sound switch of the Alerts screen's row titled with the text of key. */
    private static void tapSound(Activity screen, String key) throws InterruptedException {
        tapRowButton(screen, key, R.id.sound_button);
    }

    /** Taps the button of the Alerts screen's row titled with the text of key (scrolled to). */
    private static void tapRowButton(Activity screen, String key, int button) throws InterruptedException {
        RecyclerView rows = screen.findViewById(R.id.recycler);
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            rows.scrollToPosition(i);
            JobRun.idle(100);
            View row = rows.findViewHolderForAdapterPosition(i).itemView;
            TextView label = row.findViewById(R.id.setting_label);
            if (label != null && AppServices.getStrings().get(key).contentEquals(label.getText())) {
                row.findViewById(button).performClick();
                return;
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

    /** Picking "busy" in the status menu tells the contacts. */
    @Test
    public void statusMenuSetsBusy() throws Exception {
        contact("bob", false);
        new StatusMenu(null, false, false, false, true, alice, new int[] {2, 2, 3}).onItemClick(null, 2);
        bob.await(j -> "status".equals(j.optString("command")) && "alice".equals(j.optString("username"))
                && "busy".equals(j.optString("status")));
        assertEquals(3, alice.getStatus());
    }

    /**
     * Behavior's automatic statuses. "Busy when the phone is silent" off on its screen, the silent ringer (the system's
     * broadcast to the service) leaves alice available; on, the vibrating ringer sets her busy (bob sees it, a toast
     * tells) and the normal one available again. "Available when I send" off, the busy alice's text leaves her busy;
     * on, her next text sets her available.
     */
    @Test
    public void behaviorRowsSetStatus() throws Exception {
        ContactItem b = contact("bob", false);
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<Svc> service = Robolectric.buildService(Svc.class, new Intent(app, Svc.class).putExtra("disableAutoSignIn", true)).create().startCommand(0, 1);
        tapBehavior(R.id.autoBusyOnSilentSwitch, R.id.autoAvailableOnSendSwitch); // both off (first set on)
        ringer(AudioManager.RINGER_MODE_SILENT);
        assertEquals(2, alice.getStatus());
        ringer(AudioManager.RINGER_MODE_NORMAL);
        tapBehavior(R.id.autoBusyOnSilentSwitch);
        ringer(AudioManager.RINGER_MODE_VIBRATE);
        awaitStatus("busy");
        JobRun.waitFor("the auto busy toast", () -> ShadowToast.getLatestToast() != null && AppServices.getStrings().get("toast_auto_busy_on")
                .contentEquals(((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText()), 10);
        ringer(AudioManager.RINGER_MODE_NORMAL);
        awaitStatus("online");

        new StatusMenu(null, false, false, false, true, alice, new int[] {2, 2, 3}).onItemClick(null, 2);
        awaitStatus("busy");
        alice.sendText(b, "Still busy", null, false);
        bob.await("text_message", "alice");
        assertEquals(3, alice.getStatus());
        tapBehavior(R.id.autoAvailableOnSendSwitch);
        alice.sendText(b, "Back", null, false);
        awaitStatus("online");
        service.destroy(); // the next tests' events stay off this service
    }

    /** Taps the rows (switches) of the Behavior settings screen, then closes it. */
    private static void tapBehavior(int... rows) {
        ActivityController<SettingsBehaviorActivity> behavior = Robolectric.buildActivity(SettingsBehaviorActivity.class).setup();
        for (int row : rows) {
            behavior.get().findViewById(row).performClick();
        }
        behavior.pause().stop().destroy();
    }

    /** The phone's ringer set to mode, and the system's broadcast of it; waits until the session has it. */
    private void ringer(int mode) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.getSystemService(AudioManager.class).setRingerMode(mode);
        app.sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION));
        JobRun.waitFor("the ringer mode", () -> alice.isRingerSilent() == (mode != AudioManager.RINGER_MODE_NORMAL), 10);
    }

    /** bob is told alice's new status (the statuses he had before are dropped once it came). */
    private void awaitStatus(String status) throws Exception {
        bob.await(j -> "status".equals(j.optString("command")) && "alice".equals(j.optString("username")) && status.equals(j.optString("status")));
        bob.received.clear();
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

    /** The service running (signed in already: no second sign-in), which takes the SDK's commands. */
    private static ServiceController<Svc> startService() {
        Application app = RuntimeEnvironment.getApplication();
        return Robolectric.buildService(Svc.class, new Intent(app, Svc.class).putExtra("disableAutoSignIn", true)).create().startCommand(0, 1);
    }

    /** Another app's COMMAND broadcast of command. */
    private static Intent command(String command) {
        return new Intent(RuntimeEnvironment.getApplication().getPackageName() + ".COMMAND").putExtra("COMMAND", command);
    }

    /** The APP_STATE broadcasts received from now on. */
    private static List<Intent> appStates() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        List<Intent> got = new CopyOnWriteArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent);
            }
        }, new IntentFilter(app.getPackageName() + ".APP_STATE"));
        JobRun.idle(200); // the sticky one, sent before
        got.clear();
        return got;
    }

    /** SDK: SET_AUDIO MODE=EP plays bob's next message on the audio router's stream (voice call), SP on music. */
    @Test
    @Config(shadows = PlayedTrack.class)
    public void sdkSetAudioPlaysOnRoutersStream() throws Exception {
        contact("bob", false);
        ServiceController<Svc> service = startService();
        String header = Base64.getEncoder().encodeToString(new EncoderSpeex().readBytes());
        for (String[] mode : new String[][] {{"EP", "0", "7"}, {"SP", "3", "8"}}) {
            RuntimeEnvironment.getApplication().sendBroadcast(command("SET_AUDIO").putExtra("MODE", mode[0]));
            JobRun.idle(200);
            PlayedTrack.streams.clear();
            bob.send("{\"command\":\"message\",\"message_id\":\"" + mode[2] + "\",\"to\":\"alice\",\"codec\":\"speex\",\"duration\":100,"
                    + "\"codec_header\":\"" + header + "\"}", "alice");
            bob.await(j -> j.has("stream_id"));
            bob.send("{\"command\":\"end_message\",\"message_id\":\"" + mode[2] + "\",\"to\":\"alice\"}", "alice");
            JobRun.waitFor("bob's message played", () -> !PlayedTrack.streams.isEmpty()
                    && alice.getMessageManager().getActiveMessage() == null, 30);
            assertEquals(mode[0], Integer.valueOf(mode[1]), PlayedTrack.streams.get(0));
        }
        service.destroy();
    }

    /** SDK: SET_AUTO_CHANNELS false, then true, sets the auto-connect channels setting, and APP_STATE reports each. */
    @Test
    public void sdkSetAutoChannelsSetsSetting() throws Exception {
        ServiceController<Svc> service = startService();
        List<Intent> states = appStates();
        for (boolean on : new boolean[] {false, true}) {
            RuntimeEnvironment.getApplication().sendBroadcast(command("SET_AUTO_CHANNELS").putExtra("STATE_AUTO_CHANNELS", on));
            JobRun.waitFor("APP_STATE with STATE_AUTO_CHANNELS " + on, () -> states.stream()
                    .anyMatch(i -> i.getBooleanExtra("STATE_AUTO_CHANNELS", !on) == on), 10);
            assertEquals(on, alice.channelsSettingFlag.getValue());
            states.clear();
        }
        service.destroy();
    }

    /** SDK: SET_EID brings an APP_STATE with the EID; SET_EID without one clears it. */
    @Test
    public void sdkSetEidBroadcastsState() throws Exception {
        ServiceController<Svc> service = startService();
        List<Intent> states = appStates();
        for (String eid : new String[] {"fleet-42", "fleet-43", null}) {
            RuntimeEnvironment.getApplication().sendBroadcast(command("SET_EID").putExtra("EID", eid));
            String shown = (eid == null) ? "" : eid;
            JobRun.waitFor("APP_STATE with EID " + shown, () -> states.stream().anyMatch(i -> shown.equals(i.getStringExtra("EID"))), 10);
            states.clear();
        }
        service.destroy();
    }

    /**
     * SDK: STAY_AWAKE holds the session awake while it is repeated within 9 s, lets go (not sooner than 9 s after
     * the last one) and holds it again at the next one.
     */
    @Test
    public void sdkStayAwakeEnds() throws Exception {
        ServiceController<Svc> service = startService();
        Application app = RuntimeEnvironment.getApplication();
        for (int round = 0; round < 2; round++) {
            app.sendBroadcast(command("STAY_AWAKE"));
            JobRun.waitFor("stay awake", alice::isKeepAlive, 10);
            JobRun.idle(6000);
            app.sendBroadcast(command("STAY_AWAKE"));
            long last = SystemClock.uptimeMillis();
            JobRun.idle(6000); // past the first 9 s tick
            assertTrue(alice.isKeepAlive());
            JobRun.waitFor("let go", () -> !alice.isKeepAlive(), 60);
            assertTrue(SystemClock.uptimeMillis() - last >= 9000);
        }
        service.destroy();
    }

    /** The hardware PTT broadcast starts a voice message to the selected contact; its release ends it. */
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
