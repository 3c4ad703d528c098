package com.seldezo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

import app.contacts.ContactItem;

import com.seldezo.client.core.ButtonMode;
import com.seldezo.client.core.ClientSession;
import com.seldezo.platform.AppServices;
import com.seldezo.platform.ptt.HardwarePttButton;
import com.seldezo.platform.ptt.MediaPttButton;
import com.seldezo.platform.ptt.VoxPttButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.UUID;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PttKeyJobTest {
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

    private void selectBob() throws Exception {
        ContactItem[] found = new ContactItem[1];
        JobRun.waitFor("contact bob", () -> (found[0] = alice.getContactList().findUser("bob")) != null, 30);
        alice.selectContact(found[0], null, null);
    }

    private static int hardwareButtons() {
        java.util.List<?> list = AppServices.channelManager().getHardwareButtons();
        return list == null ? 0 : list.size();
    }

    private static void broadcast(String action) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(action).setPackage(app.getPackageName()));
        JobRun.idle(300);
    }

    /**
     * A Sonim and a Runbo PTT key (their broadcasts carry no key event), each pressed on the add-PTT-button screen,
     * both stay among the app's buttons; each then talks to the selected contact and its release ends the message.
     */
    @Test
    public void vendorKeysAddedTalkAndStop() throws Exception {
        selectBob();
        String[][] keys = {{"com.sonim.intent.action.PTT_KEY_DOWN", "com.sonim.intent.action.PTT_KEY_UP"},
                {"com.runbo.ptt.key.down", "com.runbo.ptt.key.up"}};
        int before = hardwareButtons();
        for (String[] key : keys) {
            ActivityController<AddPttButtonActivity> screen = Robolectric.buildActivity(AddPttButtonActivity.class).setup();
            broadcast(key[0]);
            JobRun.waitFor("the screen closes on the pressed key", screen.get()::isFinishing, 30);
            screen.pause().stop().destroy();
            broadcast(key[1]);
        }
        assertEquals("both keys are buttons", before + 2, hardwareButtons());
        for (String[] key : keys) {
            broadcast(key[0]);
            bob.await("message", "alice");
            broadcast(key[1]);
            bob.await("end_message", "alice");
        }
    }

    /** An external key 1 (its broadcast reaches the SOS stage) latches: its press talks to the selected contact. */
    @Test
    public void extKeyOnePressTalks() throws Exception {
        selectBob();
        ContactItem b = alice.getContactList().findUser("bob");
        JobRun.waitFor("bob's addresses", () -> b.getMembers() != null && !b.getMembers().isEmpty(), 30);
        broadcast("com.android.extKey.one.down");
        bob.await("message", "alice");
        alice.endMessage(); // the latched message ends here, so the next test's app starts without it
        bob.await("end_message", "alice");
    }

    /**
     * A key set to toggle on its configure screen talks on one press and stops on the next; ticking the screen's
     * background remote control box leaves the screen working.
     */
    @Test
    public void toggleKeyTalksThenStops() throws Exception {
        selectBob();
        int key = KeyEvent.KEYCODE_F11;
        HardwarePttButton button = new HardwarePttButton(UUID.randomUUID().toString(), String.valueOf(key), ButtonMode.HOLD_TO_TALK, true);
        AppServices.channelManager().saveChannel(button);
        PttButtonConfigureActivity configure = Robolectric.buildActivity(PttButtonConfigureActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PttButtonConfigureActivity.class).putExtra("buttonId", button.getId())).setup().get();
        ((Spinner) configure.findViewById(net.beltator.R.id.configureModeSpinner)).setSelection(ButtonMode.TOGGLE.getValue());
        JobRun.idle(500);
        CheckBox box = configure.findViewById(net.beltator.R.id.backgroundRemoteControlCheckBox);
        assertEquals("the box is shown", View.VISIBLE, box.getVisibility());
        box.performClick();
        JobRun.idle(300);
        assertFalse("the screen stays open", configure.isFinishing());
        configure.finish();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, SeldezoBaseApplication.createLaunchIntent()).setup().get();
        JobRun.idle(1000);
        main.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
        main.onKeyUp(key, new KeyEvent(KeyEvent.ACTION_UP, key));
        bob.await("message", "alice");
        JobRun.idle(1000);
        assertTrue("still talking after the release", bob.received.stream().noneMatch(j -> "end_message".equals(j.optString("command"))));
        main.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
        main.onKeyUp(key, new KeyEvent(KeyEvent.ACTION_UP, key));
        bob.await("end_message", "alice");
    }

    /**
     * A media button (its MEDIA_BUTTON broadcast), one of the app's buttons, talks on a press and stops on the next;
     * its configure screen shows it works in the background, and unticked there it no longer talks from the background.
     */
    @Test
    public void mediaButtonTalks() throws Exception {
        selectBob();
        int key = KeyEvent.KEYCODE_MEDIA_PLAY;
        // The key as the add-button screen keeps a media key (toggle).
        MediaPttButton button = new MediaPttButton(UUID.randomUUID().toString(), String.valueOf(key), ButtonMode.TOGGLE, true);
        AppServices.channelManager().saveChannel(button);
        pressMedia(key, 1000);
        bob.await("message", "alice");
        JobRun.idle(1000);
        assertTrue("still talking after the release", bob.received.stream().noneMatch(j -> "end_message".equals(j.optString("command"))));
        pressMedia(key, 5000);
        bob.await("end_message", "alice");
        ActivityController<PttButtonConfigureActivity> configure = Robolectric.buildActivity(PttButtonConfigureActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PttButtonConfigureActivity.class).putExtra("buttonId", button.getId())).setup();
        CheckBox box = configure.get().findViewById(net.beltator.R.id.backgroundRemoteControlCheckBox);
        assertTrue("the background box is ticked", box.isChecked());
        box.performClick();
        configure.pause().stop().destroy();
        JobRun.idle(3000); // the app is in the background 2 s after its last screen pauses
        pressMedia(key, 9000);
        JobRun.idle(1000);
        assertTrue("no message from the background", bob.received.stream().noneMatch(j -> "message".equals(j.optString("command"))));
    }

    /** A headset's hook key, pressed on the add-button screen, then talks on its MEDIA_BUTTON tap; the next tap ends the message. */
    @Test
    public void headsetHookAddedTalks() throws Exception {
        selectBob();
        int key = KeyEvent.KEYCODE_HEADSETHOOK;
        ActivityController<AddPttButtonActivity> screen = Robolectric.buildActivity(AddPttButtonActivity.class).setup();
        screen.get().onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
        JobRun.waitFor("the screen closes on the pressed key", screen.get()::isFinishing, 30);
        screen.pause().stop().destroy();
        pressMedia(key, 1000);
        bob.await("message", "alice");
        pressMedia(key, 5000);
        bob.await("end_message", "alice");
    }

    /** A press and release of the media key (pressed at time t) as the system broadcasts them. */
    private static void pressMedia(int key, long t) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(app.getPackageName())
                    .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(t, t + 100, action, key, 0)));
            JobRun.idle(300);
        }
    }

    /** VOX, turned on with bob's talk page's VOX button, sends bob a voice message while the microphone hears speech and ends it after. */
    @Test
    public void voxSendsSpeech() throws Exception {
        java.util.concurrent.atomic.AtomicBoolean speaking = new java.util.concurrent.atomic.AtomicBoolean();
        // The microphone (8 kHz, read in real time): silence, or a voice of 140 Hz and its harmonics, its loudness at a syllable rate.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            long n;

            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(size / 8);
                } catch (InterruptedException e) {
                    return 0;
                }
                for (int i = 0; i < size; i++, n++) {
                    double voice = 0;
                    for (int k = 1; k <= 8; k++) {
                        voice += Math.sin(2 * Math.PI * 140 * k * n / 8000.0) / k;
                    }
                    buffer[offset + i] = speaking.get() ? (short) (7000 * voice * (0.7 + 0.3 * Math.sin(2 * Math.PI * 4 * n / 8000.0))) : 0;
                }
                return size;
            }
        });
        // The VOX button's settings show it on the talk page.
        VoxPttButton vox = AppServices.getPttButtons().getVoxButton();
        vox.setShown(true);
        AppServices.channelManager().saveChannel(vox);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, SeldezoBaseApplication.createLaunchIntent()).setup();
        JobRun.idle(1000);
        JobRun.waitFor("bob listed", () -> JobRun.tapRow(main.get().getWindow().getDecorView(), "bob"), 10);
        JobRun.idle(500);
        View button = main.get().findViewById(net.beltator.R.id.details_button_vox);
        button.performClick();
        JobRun.idle(500);
        speaking.set(true);
        bob.await("message", "alice");
        speaking.set(false);
        bob.await("end_message", "alice");
        button.performClick(); // VOX off again, for the next tests
        ShadowAudioRecord.clearSource();
    }

    /** The device's PTT key, held on the main screen, talks to the selected contact; its release ends the message. */
    @Test
    public void pttKeyOnMainScreenTalksToSelectedContact() throws Exception {
        ContactItem[] found = new ContactItem[1];
        JobRun.waitFor("contact bob", () -> (found[0] = alice.getContactList().findUser("bob")) != null, 30);
        alice.selectContact(found[0], null, null);
        int key = KeyEvent.KEYCODE_F12;
        // The key is one of the app's PTT buttons, as the PTT buttons screen saves it.
        AppServices.channelManager().saveChannel(new HardwarePttButton(UUID.randomUUID().toString(), String.valueOf(key), ButtonMode.HOLD_TO_TALK, true));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, SeldezoBaseApplication.createLaunchIntent()).setup().get();
        JobRun.idle(1000);
        main.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
        bob.await("message", "alice");
        main.onKeyUp(key, new KeyEvent(KeyEvent.ACTION_UP, key));
        bob.await("end_message", "alice");
    }
}
