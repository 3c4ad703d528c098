package com.seldezo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.seldezo.client.core.ClientSession;
import com.seldezo.platform.AppGlobals;
import com.seldezo.ui.settings.behavior.SettingsBehaviorActivity;
import com.seldezo.ui.settings.root.SettingsRootActivity;

import net.beltator.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.List;

import stubs.server.StubServer;

/** Settings, the problem report and the update notice against the stand-in server: the app signed in as alice (JobRun). */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
    }

    @After
    public void stopServer() throws Exception {
        JobRun.stop(server);
    }

    /** The main menu's Settings opens the settings screen; it lists its rows and each row opens its screen. */
    @Test
    public void settingsRowsOpenTheirScreens() throws Exception {
        JobRun.signIn(server, "alice");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, SeldezoBaseApplication.createLaunchIntent()).setup().get();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_options));
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsRootActivity.class.getName(), open.getComponent().getClassName());
        SettingsRootActivity settings = Robolectric.buildActivity(SettingsRootActivity.class, open).setup().get();
        RecyclerView list = settings.findViewById(R.id.recyclerView);
        List<String> opened = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            JobRun.idle(100);
            list.findViewHolderForAdapterPosition(i).itemView.performClick();
            Intent row = shadowOf(settings).getNextStartedActivity();
            assertNotNull("row " + i + " opens nothing", row);
            Activity screen = Robolectric.buildActivity(Class.forName(row.getComponent().getClassName()).asSubclass(Activity.class), row)
                    .setup().get();
            assertFalse(row.getComponent().getClassName() + " closed", screen.isFinishing());
            opened.add(row.getComponent().getShortClassName());
        }
        assertTrue(opened.toString(), opened.size() >= 9);
    }

    /** A problem report sent from the report screen (About's "report a problem") reaches the stand-in; the screen
     * closes once it is sent, and stays open with the text when it could not be sent. */
    @Test
    public void problemReportReachesServer() throws Exception {
        JobRun.signIn(server, "alice");
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.about_report_problem).performClick();
        Intent open = shadowOf(about).getNextStartedActivity();
        ReportProblemActivity report = Robolectric.buildActivity(ReportProblemActivity.class, open).setup().get();
        ((EditText) report.findViewById(com.beltator.shared.R.id.reportProblemEditText)).setText("No-sound-on-Team");
        report.onOptionsItemSelected(new RoboMenuItem(R.id.menu_send));
        JobRun.waitFor("report screen closed as sent", report::isFinishing, 30);
        assertTrue(server.getReports().toString(), server.getReports().toString().contains("No-sound-on-Team"));

        server.close();
        ReportProblemActivity again = Robolectric.buildActivity(ReportProblemActivity.class, open).setup().get();
        ((EditText) again.findViewById(com.beltator.shared.R.id.reportProblemEditText)).setText("Again");
        again.onOptionsItemSelected(new RoboMenuItem(R.id.menu_send));
        JobRun.waitFor("report not sent", () -> !again.isProgressShown(), 30);
        assertFalse(again.isFinishing());
    }

    /** A newer version offered at the signed-in network's update address shows the update notification; tapping
     * it opens ProxyActivity from the update, which brings up the main screen. */
    @Test
    public void updateNoticeShows() throws Exception {
        server.setUpdate("99.0", RuntimeEnvironment.getApplication().getPackageName());
        ClientSession alice = JobRun.signIn(server, "alice");
        JobRun.waitFor("update announced", () -> alice.getUpdates().hasUpdate(), 30);
        ServiceController<Svc> service = Robolectric.buildService(Svc.class).create();
        Svc svc = service.get();
        Notification notice = shadowOf(svc.getSystemService(NotificationManager.class)).getNotification(4097);
        assertNotNull(notice);
        Intent tap = shadowOf(notice.contentIntent).getSavedIntent();
        assertEquals(ProxyActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra("com.seldezo.fromUpdate", false));
        ProxyActivity proxy = Robolectric.buildActivity(ProxyActivity.class, tap).setup().get();
        JobRun.idle(300);
        assertEquals(MainActivity.class.getName(), shadowOf(proxy).getNextStartedActivity().getComponent().getClassName());
        service.destroy(); // the app's listeners are static: the next test's events stay off this service
    }

    /** TCP only, set for the current (mobile) network on the advanced settings screen (About's button), takes the
     * app off UDP: after the reconnect its leaving makes, the stand-in no longer relays voice to alice over UDP. */
    @Test
    public void tcpOnlyLeavesUdp() throws Exception {
        ClientSession alice = JobRun.signIn(server, "alice");
        JobRun.waitFor("alice's UDP link", () -> server.usesUdp("alice"), 30);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.about_advanced_network_settings).performClick();
        ActivityController<AdvancedSettingsActivity> advanced = Robolectric.buildActivity(AdvancedSettingsActivity.class,
                shadowOf(about).getNextStartedActivity()).setup();
        ((CheckBox) advanced.get().findViewById(R.id.advanced_tcp_only_mobile)).setChecked(true);
        advanced.get().finish();
        advanced.pause().stop().destroy();
        JobRun.waitFor("voice to alice over TCP", () -> !server.usesUdp("alice"), 60);
        JobRun.waitFor("alice signed in again", alice::isSignedIn, 60);
    }

    /**
     * Behavior's Always on. On (as first set), alice signed out and the main screen closed, the service runs on;
     * turned off on the screen, signed out and the main screen closed again, it stops.
     */
    @Test
    public void alwaysOnOffStopsService() throws Exception {
        AppGlobals.getLazyValue().reset(); // the screens earlier tests left open count in this static tracker
        ClientSession alice = JobRun.signIn(server, "alice");
        ServiceController<Svc> service = Robolectric.buildService(Svc.class,
                new Intent().putExtra("disableAutoSignIn", true)).create().startCommand(0, 1);
        for (boolean on : new boolean[] {true, false}) {
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                    SeldezoBaseApplication.createLaunchIntent()).setup();
            ActivityController<SettingsBehaviorActivity> behavior = Robolectric.buildActivity(SettingsBehaviorActivity.class).setup();
            ((CompoundButton) behavior.get().findViewById(R.id.alwaysOn)).setChecked(on);
            behavior.pause().stop().destroy();
            alice.signOut();
            main.pause().stop().destroy();
            JobRun.waitFor("the app's screens out of use", ActivityTracker.getInstance()::isInactive, 30);
            if (on) {
                JobRun.idle(500);
                assertFalse(shadowOf(service.get()).isStoppedBySelf());
            } else {
                JobRun.waitFor("the service stopped", () -> shadowOf(service.get()).isStoppedBySelf(), 30);
            }
        }
        service.destroy(); // the app's listeners are static: the next test's events stay off this service
    }
}
