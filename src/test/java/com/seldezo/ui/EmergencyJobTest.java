package com.seldezo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import app.history.HistoryMessageItem;

import com.seldezo.client.core.ClientSession;
import com.seldezo.client.core.emergency.ButtonType;
import com.seldezo.platform.AppGlobals;
import com.seldezo.platform.AppServices;

import net.beltator.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

/** Emergencies sent from the countdown screen or the SOS key, and received, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class EmergencyJobTest {
    private StubServer server;
    private JobRun.Peer bob;
    private ClientSession alice;

    @Before
    public void signIn() throws Exception {
        server = StubServer.start(0);
        alice = JobRun.signIn(server, "alice");
        // the emergency's start and end pass through the service (started as when signed in: no sign-in anew)
        Robolectric.buildService(Svc.class, new Intent().putExtra("disableAutoSignIn", true)).create().startCommand(0, 1);
        bob = new JobRun.Peer(server, "bob");
        // the emergency button's channel, as chosen in the PTT button settings
        AppGlobals.getConfig().emergencyButtonChannelName().setValue("Team");
        JobRun.waitFor("emergency channel", () -> alice.getEmergencyManager().canStartEmergency(ButtonType.SOFTWARE), 30);
    }

    @After
    public void stopServer() throws Exception {
        JobRun.stop(server);
    }

    /**
     * The countdown screen's send button: bob gets the emergency and its call alert; the emergency opens the talk
     * page, whose exit button leads alice out of emergency mode.
     */
    @Test
    public void sendButtonAlertsChannel() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SendEmergencyAlertActivity.class)
                .putExtra("extraButtonType", ButtonType.SOFTWARE);
        SendEmergencyAlertActivity screen = Robolectric.buildActivity(SendEmergencyAlertActivity.class, intent).setup().get();
        assertFalse("countdown screen closed", screen.isFinishing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.sendButton).performClick();

        JSONObject alert = bob.await("emergency_start", null);
        assertEquals("alice", alert.getString("author"));
        String id = alert.getString("emergency_id");
        assertFalse(id.isEmpty());
        // the emergency call alert: its text, and the emergency's id beside it
        String text = AppServices.getStrings().get("emergency_call_alert");
        JSONObject call = bob.await(j -> "channel_alert".equals(j.optString("command")) && text.equals(j.optString("message")));
        assertEquals(id, call.getString("emergency_id"));
        JobRun.waitFor("alice in emergency mode", alice.getEmergencyManager()::isActive, 10);

        // the emergency opens the channel's talk page; alice leaves emergency mode with its exit button
        MainActivity main = Robolectric.buildActivity(MainActivity.class, started(MainActivity.class)).setup().get();
        View exit = main.findViewById(R.id.details_exit_emergency_button);
        JobRun.waitFor("the exit button", exit::isShown, 10);
        exit.performClick();
        Robolectric.buildActivity(ConfirmEmergencyExitActivity.class, started(ConfirmEmergencyExitActivity.class)).setup();
        ShadowDialog.getLatestDialog().findViewById(R.id.exitButton).performClick();
        assertEquals("alice", bob.await("emergency_end", null).getString("author"));
        JobRun.waitFor("the service's toast", () -> toastIs(AppServices.getStrings().get("emergency_dismissed_sender")), 10);
        JobRun.waitFor("the exit button hidden", () -> !exit.isShown(), 10);
    }

    /** bob's emergency on the Team channel shows on alice's talk page, which opens for it, until bob ends it. */
    @Test
    public void receivedEmergencyShowsOnTalkPage() throws Exception {
        bob.send("{\"command\":\"emergency_start\",\"emergency_id\":\"bob-sos-1\",\"to\":\"Team\"}", null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, started(MainActivity.class)).setup().get();
        View pager = main.findViewById(R.id.details_emergencies_pager);
        JobRun.waitFor("bob's emergency on the talk page", pager::isShown, 10);
        JobRun.waitFor("its page", () -> pager.findViewById(R.id.nameText) != null, 10);
        assertEquals("bob", ((TextView) pager.findViewById(R.id.nameText)).getText().toString());

        bob.send("{\"command\":\"emergency_end\",\"emergency_id\":\"bob-sos-1\",\"to\":\"Team\"}", null);
        JobRun.waitFor("the emergency gone from the talk page", () -> !pager.isShown(), 10);
        JobRun.waitFor("the service's toast", () -> toastIs(AppServices.getStrings().get("emergency_dismissed_receiver")
                .replace("%user%", NameFormatter.format("bob"))), 10);
        // its start and end are kept: the history reads them again when opened again
        JobRun.waitFor("bob's emergency in the stored history", () -> JobRun.storedHistory(alice).stream()
                .filter(i -> i instanceof HistoryMessageItem).count() == 2, 10);
    }

    /** Every press of the SOS key opens the emergency countdown, which counts the seconds down. */
    @Test
    public void everySosPressStartsEmergency() throws Exception {
        for (int press = 0; press < 2; press++) {
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.seldezo.intent.buttonSOS.down"));
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.seldezo.intent.buttonSOS.up"));
            Robolectric.buildActivity(SendEmergencyAlertActivity.class, started(SendEmergencyAlertActivity.class)).setup();
            Dialog dialog = ShadowDialog.getLatestDialog();
            TextView seconds = dialog.findViewById(R.id.countdownTextView);
            assertTrue(seconds.isShown());
            assertEquals("5", seconds.getText().toString());
            JobRun.waitFor("the countdown's next second", () -> "4".equals(seconds.getText().toString()), 10);
            dialog.findViewById(R.id.cancelButton).performClick();
            JobRun.waitFor("countdown cancelled", () -> !alice.getEmergencyManager().isCountingDown(), 10);
        }
    }

    private static boolean toastIs(String text) {
        return ShadowToast.getLatestToast() != null
                && text.contentEquals(((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText());
    }

    /** The next activity the app started, of the given class. */
    private static Intent started(Class<? extends Activity> screen) throws Exception {
        Intent[] found = new Intent[1];
        JobRun.waitFor(screen.getSimpleName(), () -> {
            Intent i;
            while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        }, 20);
        return found[0];
    }
}
