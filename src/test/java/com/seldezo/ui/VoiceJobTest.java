package com.seldezo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Spinner;

import app.contacts.ContactItem;
import app.transport.ProtocolParser;

import com.seldezo.client.core.ClientSession;
import com.seldezo.client.core.IncomingMessage;
import com.seldezo.client.core.ServiceLocator;
import com.seldezo.platform.AppGlobals;
import com.seldezo.platform.AppServices;
import com.seldezo.platform.audio.EncoderSpeex;
import com.seldezo.platform.ptt.ButtonSource;
import com.seldezo.ui.settings.audio.SettingsAudioActivity;
import com.seldezo.ui.settings.behavior.SettingsBehaviorActivity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioEffect;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSettings;

import stubs.server.StubServer;

/** Voice jobs against the stand-in server: the app signed in as alice, bob a bare client (JobRun). */
@RunWith(RobolectricTestRunner.class)
public class VoiceJobTest {
    private StubServer server;
    private JobRun.Peer bob;
    private ClientSession alice;

    @Before
    public void signIn() throws Exception {
        server = StubServer.start(0);
        alice = JobRun.signIn(server, "alice");
        bob = new JobRun.Peer(server, "bob");
    }

    @After
    public void stopServer() throws Exception {
        JobRun.stop(server);
    }

    private ContactItem bobContact() throws Exception {
        ContactItem[] found = new ContactItem[1];
        // online: his status named where he is reached
        JobRun.waitFor("contact bob", () -> (found[0] = alice.getContactList().findUser("bob")) != null
                && found[0].getMembers() != null && !found[0].getMembers().isEmpty(), 30);
        return found[0];
    }

    /** The talk button's path (beginMessage, endMessage) records and sends a voice stream that bob receives. */
    @Test
    public void talkSendsVoiceToBob() throws Exception {
        alice.beginMessage(ButtonSource.Screen, bobContact(), null, null);
        JSONObject start = bob.await("message", "alice");
        int stream = Integer.parseInt(start.getString("message_id"));
        JobRun.waitFor("bob's voice packets", () -> bob.voice.stream().filter(p -> p.getMessageId() == stream).count() >= 3, 30);
        alice.endMessage();
        bob.await("end_message", "alice");
        for (ProtocolParser p : bob.voice) {
            assertTrue("voice payload", p.getBodyBytes().length > 0);
        }
    }

    /** bob's voice message to alice (Speex, 10 packets of 100 ms, through the server) as her app takes it, once ended. */
    private IncomingMessage receiveVoice(int id) throws Exception {
        EncoderSpeex encoder = new EncoderSpeex();
        encoder.setSampleRate(8000);
        encoder.setFramesInPacket(5);
        byte[] header = encoder.readBytes();
        int handle = (Integer) call(encoder, "nativeStart", new Class<?>[] {int.class, int.class, int.class, int.class}, 8000, 5, 0, 0);
        List<byte[]> packets = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            short[] tone = new short[800];
            for (int s = 0; s < tone.length; s++) {
                tone[s] = (short) (8000 * Math.sin(2 * Math.PI * 440 * s / 8000.0));
            }
            byte[] packet = (byte[]) call(encoder, "nativeEncode", new Class<?>[] {int.class, short[].class, int.class}, handle, tone, 100);
            if (packet != null) {
                packets.add(packet);
            }
        }
        call(encoder, "nativeStop", new Class<?>[] {int.class}, handle);

        IncomingMessage before = alice.getMessageManager().getLastMessage();
        bob.send("{\"command\":\"message\",\"message_id\":\"" + id + "\",\"to\":\"alice\",\"codec\":\"speex\",\"duration\":100,\"codec_header\":\""
                + Base64.getEncoder().encodeToString(header) + "\",\"author_full_name\":\"Bob\"}", "alice");
        bob.await(j -> j.has("stream_id"));
        for (int i = 0; i < packets.size(); i++) {
            assertEquals(0, bob.transport.sendBytes(voicePacket(id, i, packets.get(i))));
        }
        bob.send("{\"command\":\"end_message\",\"message_id\":\"" + id + "\",\"to\":\"alice\"}", "alice");
        JobRun.waitFor("incoming message " + id, () -> {
            IncomingMessage m = alice.getMessageManager().getLastMessage();
            return m != null && m != before && m.isFinished();
        }, 30);
        return alice.getMessageManager().getLastMessage();
    }

    /** bob's voice message (Speex, through the server) becomes alice's incoming message, is played, kept in her history and replayed. */
    @Test
    public void incomingVoiceIsPlayed() throws Exception {
        bobContact();
        IncomingMessage incoming = receiveVoice(7);
        // 10 packets of 100 ms decoded and written to the audio track
        JobRun.waitFor("incoming message played", () -> incoming.getDecoderPosition() >= 1000, 30);
        assertEquals("bob", incoming.getSenderName());
        assertNotNull(incoming.getMessage());
        JobRun.waitFor("history entry", () -> alice.messageStore.findMessage(incoming.getMessage().getId()) != null, 30);
        // "replay last message": the message plays again (a new decoder) to its end
        alice.replayLastMessage();
        JobRun.waitFor("replay", () -> incoming.isReplay() && incoming.getDecoderPosition() >= 1000
                && alice.getMessageManager().getActiveMessage() == null, 30);
    }

    /**
     * Behavior's "show on incoming" and "turn the screen on": off, bob's message plays with the app in the back and
     * nothing comes up; set on on their screen, his next message brings the main screen up, which wakes the screen.
     */
    @Test
    public void incomingVoiceShowsMainScreen() throws Exception {
        bobContact();
        Application app = RuntimeEnvironment.getApplication();
        IncomingMessage first = receiveVoice(7);
        JobRun.waitFor("bob's message played", () -> first.getDecoderPosition() >= 1000, 30);
        assertNull(shadowOf(app).getNextStartedActivity());

        ShadowSettings.setCanDrawOverlays(true); // the user allowed the app to draw over other apps (the row needs it)
        ActivityController<SettingsBehaviorActivity> behavior = Robolectric.buildActivity(SettingsBehaviorActivity.class).setup();
        behavior.get().findViewById(R.id.showOnIncomingSwitch).performClick();
        behavior.get().findViewById(R.id.wakeOnIncomingSwitch).performClick();
        behavior.pause().stop().destroy();
        JobRun.waitFor("the app in the back", () -> !AppServices.foregroundController().isForeground(), 10);
        receiveVoice(8);
        Intent[] shown = new Intent[1];
        JobRun.waitFor("the main screen brought up", () -> (shown[0] = shadowOf(app).getNextStartedActivity()) != null, 30);
        assertEquals(MainActivity.class.getName(), shown[0].getComponent().getClassName());
        Robolectric.buildActivity(MainActivity.class, shown[0]).setup().pause().stop().destroy();
        assertEquals("seldezo:showUi", shadowOf(ShadowPowerManager.getLatestWakeLock()).getTag());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    /** Behavior's Activate: "never" (set on its screen), bob's message leaves alice's selection; "background", his next one with the app in the back selects him. */
    @Test
    public void incomingVoiceSelectsSender() throws Exception {
        ContactItem b = bobContact();
        activate(2); // never
        IncomingMessage first = receiveVoice(7);
        JobRun.waitFor("bob's message played", () -> first.getDecoderPosition() >= 1000, 30);
        assertNull(alice.getSelectedContact());
        activate(0); // background
        receiveVoice(8);
        JobRun.waitFor("bob selected", () -> alice.getSelectedContact() == b, 30);
    }

    /** Behavior's Activate row set to the option at index on its screen, which is then closed. */
    private static void activate(int index) throws Exception {
        ActivityController<SettingsBehaviorActivity> behavior = Robolectric.buildActivity(SettingsBehaviorActivity.class).setup();
        ((Spinner) behavior.get().findViewById(R.id.activateContactSpinner)).setSelection(index);
        JobRun.idle(300);
        behavior.pause().stop().destroy();
        JobRun.waitFor("the app in the back", () -> !AppGlobals.getLazyValue().isForeground(), 10);
    }

    /** Opens the talk page's actions menu and taps its mute row; returns the row's text. */
    private static String tapMute(MainActivity main) throws Exception {
        main.findViewById(R.id.details_button_actions).performClick();
        View row = main.findViewById(R.id.details_menu_mute);
        assertNotNull("mute row", row);
        String text = row.getContentDescription().toString();
        row.performClick();
        JobRun.idle(500);
        return text;
    }

    /** Mute on bob's talk page keeps his next voice message unplayed; Unmute plays him again. */
    @Test
    public void mutedContactIsNotPlayed() throws Exception {
        ContactItem b = bobContact();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, SeldezoBaseApplication.createLaunchIntent()).setup().get();
        main.onContactMenu(b, R.id.menu_open_talk, null, null);
        JobRun.idle(500);
        assertEquals("Mute user Bob Baker", tapMute(main));
        JobRun.waitFor("bob muted", b::isVisible, 30);
        IncomingMessage muted = receiveVoice(7);
        assertEquals("Unmute user", tapMute(main));
        JobRun.waitFor("bob unmuted", () -> !b.isVisible(), 30);
        IncomingMessage played = receiveVoice(8);
        JobRun.waitFor("unmuted message played", () -> played.getDecoderPosition() >= 1000, 30);
        assertTrue(muted.isMuted());
        assertEquals(0, muted.getDecoderPosition());
    }

    /**
     * The Audio screen's recording rows as alice talks to bob (the microphone hears a 440 Hz tone, RMS 1414): with noise
     * suppression on and the amplifier at +10 dB, the recorder runs a noise suppressor and bob's samples are 10 dB
     * louder; with recording AGC turned on too, it runs automatic gain and the amplifier is left out.
     */
    @Test
    @Config(shadows = EnabledEffects.class)
    public void audioScreenRecordingRows() throws Exception {
        ContactItem b = bobContact();
        for (UUID type : new UUID[] {AudioEffect.EFFECT_TYPE_NS, AudioEffect.EFFECT_TYPE_AGC}) {
            ShadowAudioEffect.addEffect(new AudioEffect.Descriptor(type.toString(), UUID.randomUUID().toString(), "", "", ""));
        }
        int[] sample = new int[1];
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++) {
                    data[offset + i] = (short) (2000 * Math.sin(2 * Math.PI * 440 * sample[0]++ / 8000.0));
                }
                return size;
            }
        });
        SettingsAudioActivity audio = Robolectric.buildActivity(SettingsAudioActivity.class).setup().get();
        ((CompoundButton) audio.findViewById(R.id.noiseSuppressionSwitch)).setChecked(true);
        ((SeekBar) audio.findViewById(R.id.recordingGainSeekBar)).setProgress(30); // 20 is 0 dB
        double level = talk(b);
        Set<Class<?>> effects = EnabledEffects.enabled;
        assertTrue(effects.toString(), effects.contains(NoiseSuppressor.class) && !effects.contains(AutomaticGainControl.class));
        assertTrue("level " + level, level > 1414 * 2.8 && level < 1414 * 3.6);
        ((CompoundButton) audio.findViewById(R.id.recordingAgcSwitch)).setChecked(true);
        effects.clear();
        level = talk(b);
        assertTrue(effects.toString(), effects.contains(AutomaticGainControl.class));
        assertTrue("level " + level, level > 1414 * 0.8 && level < 1414 * 1.25);
    }

    /** The audio effects (NoiseSuppressor, AutomaticGainControl ...) that the app turns on. */
    @Implements(AudioEffect.class)
    public static class EnabledEffects extends ShadowAudioEffect {
        static final Set<Class<?>> enabled = ConcurrentHashMap.newKeySet();
        @RealObject
        AudioEffect effect;

        @Implementation
        @Override
        protected int native_setEnabled(boolean on) {
            if (on) {
                enabled.add(effect.getClass());
            }
            return super.native_setEnabled(on);
        }
    }

    /** alice talks to bob: the level (RMS) of the samples bob gets. */
    private double talk(ContactItem b) throws Exception {
        alice.beginMessage(ButtonSource.Screen, b, null, null);
        JSONObject start = bob.await("message", "alice");
        int stream = Integer.parseInt(start.getString("message_id"));
        JobRun.waitFor("bob's voice packets", () -> bob.voice.stream().filter(p -> p.getMessageId() == stream).count() >= 5, 30);
        alice.endMessage();
        bob.await("end_message", "alice");
        Object decoder = ServiceLocator.getStore().getSession(1); // speex
        int handle = (Integer) call(decoder, "nativeStart", new Class<?>[] {byte[].class, int.class},
                Base64.getDecoder().decode(start.getString("codec_header")), 0);
        double sum = 0;
        long count = 0;
        for (ProtocolParser p : bob.voice) {
            if (p.getMessageId() == stream && p.getPageId() > 0) { // the codec's first frames still rise
                for (short s : (short[]) call(decoder, "nativeDecode", new Class<?>[] {int.class, byte[].class, int.class},
                        handle, p.getBodyBytes(), 0)) {
                    sum += s * s;
                    count++;
                }
            }
        }
        call(decoder, "nativeStop", new Class<?>[] {int.class}, handle);
        bob.voice.clear();
        return Math.sqrt(sum / count);
    }

    private static Object call(Object target, String name, Class<?>[] types, Object... args) throws Exception {
        Method m = target.getClass().getDeclaredMethod(name, types);
        m.setAccessible(true);
        return m.invoke(target, args);
    }

    /** Binary voice packet: length (2), message id (4), page id (2), little-endian, then the payload. */
    private static byte[] voicePacket(int messageId, int pageId, byte[] payload) {
        byte[] b = new byte[8 + payload.length];
        b[0] = (byte) payload.length;
        b[1] = (byte) (payload.length >> 8);
        for (int i = 0; i < 4; i++) {
            b[2 + i] = (byte) (messageId >> (8 * i));
        }
        b[6] = (byte) pageId;
        b[7] = (byte) (pageId >> 8);
        System.arraycopy(payload, 0, b, 8, payload.length);
        return b;
    }
}
