package com.seldezo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.seldezo.client.core.ClientSession;
import com.seldezo.client.core.emergency.ButtonType;
import com.seldezo.client.core.emergency.ExitMethod;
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

/** J11: the emergency alert, sent from the countdown screen to the emergency channel, reaches bob; alice ends it. */
@RunWith(RobolectricTestRunner.class)
public class EmergencyJobTest {
    private StubServer server;
    private JobRun.Peer bob;
    private ClientSession alice;

    @Before
    public void signIn() throws Exception {
        server = StubServer.start(0);
        alice = JobRun.signIn(server, "alice");
        Robolectric.buildService(Svc.class).create().startCommand(0, 1); // the emergency's start and end pass through it
        bob = new JobRun.Peer(server, "bob");
    }

    @After
    public void stopServer() {
        server.close();
    }

    @Test
    public void sendButtonAlertsChannel() throws Exception {
        // the emergency button's channel, as chosen in the PTT button settings
        AppGlobals.getConfig().emergencyButtonChannelName().setValue("Team");
        JobRun.waitFor("emergency channel", () -> alice.getEmergencyManager().canStartEmergency(ButtonType.SOFTWARE), 30);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SendEmergencyAlertActivity.class)
                .putExtra("extraButtonType", ButtonType.SOFTWARE);
        SendEmergencyAlertActivity screen = Robolectric.buildActivity(SendEmergencyAlertActivity.class, intent).setup().get();
        assertFalse("countdown screen closed", screen.isFinishing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.sendButton).performClick();

        JSONObject alert = bob.await("emergency_start", null);
        assertEquals("alice", alert.getString("author"));
        assertFalse(alert.getString("emergency_id").isEmpty());
        JobRun.waitFor("alice in emergency mode", alice.getEmergencyManager()::isActive, 10);

        // alice leaves emergency mode on the exit confirmation (as ExitHelper opens it); the service tells her so.
        Robolectric.buildActivity(ConfirmEmergencyExitActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ConfirmEmergencyExitActivity.class).putExtra("exitMethod", ExitMethod.EXIT.toString())).setup();
        ShadowDialog.getLatestDialog().findViewById(R.id.exitButton).performClick();
        assertEquals("alice", bob.await("emergency_end", null).getString("author"));
        JobRun.waitFor("the service's toast", () -> ShadowToast.getLatestToast() != null
                && AppServices.getStrings().get("emergency_dismissed_sender").contentEquals(
                        ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText()), 10);
    }
}
