package com.seldezo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.RestrictionsManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.seldezo.client.accounts.AccountImpl;
import com.seldezo.client.core.ClientSession;
import com.seldezo.platform.AppServices;
import com.seldezo.ui.settings.appearance.SettingsAppearanceActivity;
import com.seldezo.ui.settings.audio.SettingsAudioActivity;
import com.seldezo.ui.settings.behavior.SettingsBehaviorActivity;

import net.beltator.R;

import java.lang.reflect.Field;
import java.util.List;

import lib.core.util.StringCompare;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StubServer;

/** Jobs of the started app that start signed out (mdmConfigurationSignsIn signs in to the stand-in server through the MDM configuration). */
@RunWith(RobolectricTestRunner.class)
public class LocalJobsTest {
    /** Dialing the secret code opens the app's main screen. */
    @Test
    public void secretDialerCodeOpensApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JobRun.idle(500);
        shadowOf(app).clearNextStartedActivities();
        dial(app, "93556");
        JobRun.idle(500);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        dial(app, "12345");
        JobRun.idle(500);
        assertNull("another code opens nothing", shadowOf(app).getNextStartedActivity());
    }

    /**
     * The dialer's secret-code broadcast, delivered as the system does to each receiver whose manifest filter
     * (action, scheme and host) matches it: Robolectric's sendBroadcast matches manifest receivers by action only.
     */
    private static void dial(Application app, String code) {
        Intent secret = new Intent("android.provider.Telephony.SECRET_CODE", Uri.parse("android_secret_code://" + code));
        for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(secret, 0)) {
            app.sendBroadcast(new Intent(secret).setClassName(receiver.activityInfo.packageName, receiver.activityInfo.name));
        }
    }

    /** The appearance settings screen shows its rows: language, theme, font scale and orientation lock. */
    @Test
    public void appearanceSettingsShowRows() throws Exception {
        Seldezo app = (Seldezo) RuntimeEnvironment.getApplication();
        JobRun.waitFor("start-up chain", app::isInitialized, 30);
        Activity screen = Robolectric.buildActivity(SettingsAppearanceActivity.class).setup().get();
        JobRun.idle(500);
        int[] rows = {R.id.languageTitle, R.id.themeTitle, R.id.fontBoostTitle, R.id.fixedOrientationSwitch};
        String[] keys = {"appearance_language_title", "appearance_theme_title", "appearance_font_booster",
                "appearance_lock_screen_orientation"};
        for (int i = 0; i < rows.length; i++) {
            String text = ((TextView) screen.findViewById(rows[i])).getText().toString();
            assertFalse(keys[i], text.isEmpty());
            assertEquals(AppServices.getStrings().get(keys[i]), text);
        }
    }

    /** Screens that hold a Spinner close without a throw, also when a theme change recreates one; the closed main screen leaves the application's listeners. */
    @Test
    public void spinnerScreensClose() throws Exception {
        Seldezo app = (Seldezo) RuntimeEnvironment.getApplication();
        JobRun.waitFor("start-up chain", app::isInitialized, 30);
        Class<?>[] screens = {MainActivity.class, App.class, SendAlertActivity.class, PttButtonConfigureActivity.class,
                SettingsAppearanceActivity.class, SettingsAudioActivity.class, SettingsBehaviorActivity.class,
                AdvancedSettingsActivity.class};
        int bound = shadowOf(app).getBoundServiceConnections().size();
        Activity main = null;
        for (Class<?> screen : screens) {
            Activity closed = Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup().pause().stop().destroy().get();
            main = (main == null) ? closed : main;
        }
        assertEquals("service bindings left by the closed screens", bound, shadowOf(app).getBoundServiceConnections().size());
        Field listeners = SeldezoBaseApplication.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        assertFalse("the closed main screen still an application listener", ((List<?>) listeners.get(null)).contains(main));
        // A theme chosen on the appearance screen recreates the screen.
        Activity appearance = Robolectric.buildActivity(SettingsAppearanceActivity.class).setup().get();
        Spinner theme = appearance.findViewById(R.id.themeSpinner);
        theme.setSelection(1 - theme.getSelectedItemPosition());
        JobRun.idle(500);
        assertTrue("recreated for the new theme", appearance.isDestroyed());
    }

    /** The MDM configuration (application restrictions username, password, network) signs the app in there. */
    @Test
    public void mdmConfigurationSignsIn() throws Exception {
        StubServer server = StubServer.start(0);
        try {
            Seldezo app = (Seldezo) RuntimeEnvironment.getApplication();
            JobRun.waitFor("start-up chain", app::isInitialized, 30);
            Bundle config = new Bundle();
            config.putString("username", "alice");
            config.putString("password", "alice-pass");
            config.putString("network", server.getNetworkUrl());
            shadowOf((RestrictionsManager) app.getSystemService(Context.RESTRICTIONS_SERVICE)).setApplicationRestrictions(config);
            app.sendBroadcast(new Intent(Intent.ACTION_APPLICATION_RESTRICTIONS_CHANGED));
            ClientSession client = AppServices.getClient();
            JobRun.waitFor("sign-in from the MDM configuration", client::isSignedIn, 60);
            assertTrue("managed account", client.isManagedAccount());
            assertEquals("alice", client.getUsername());
        } finally {
            JobRun.stop(server);
        }
    }

    /** Cleared MDM configuration: the saved MDM account the session starts with (as after a restart) leaves the session too. */
    @Test
    public void clearedMdmConfigurationDropsSavedAccount() throws Exception {
        Seldezo app = (Seldezo) RuntimeEnvironment.getApplication();
        JobRun.waitFor("start-up chain", app::isInitialized, 30);
        ClientSession client = AppServices.getClient();
        AccountImpl saved = new AccountImpl("alice", StringCompare.encode("alice-pass"), "https://net.example");
        saved.setMdmAccount(true);
        client.getAccountManager().updateStoredAccount(saved);
        ClientSession.setInitialAccount(client);
        app.sendBroadcast(new Intent(Intent.ACTION_APPLICATION_RESTRICTIONS_CHANGED));
        JobRun.waitFor("the saved MDM account removed", () -> client.getAccountManager().getPrimaryAccount() == null, 30);
        JobRun.idle(500);
        assertNull("the session's account", client.getAccount());
    }

    /** SDK LOCK: the master app locks the app to itself; the main screen then opens the about screen, naming the master app. */
    @Test
    public void lockedAppAboutNamesMaster() throws Exception {
        Seldezo app = (Seldezo) RuntimeEnvironment.getApplication();
        JobRun.waitFor("start-up chain", app::isInitialized, 30);
        Robolectric.buildService(Svc.class).create().startCommand(0, 1);
        app.sendBroadcast(new Intent(app.getPackageName() + ".COMMAND").putExtra("COMMAND", "LOCK")
                .putExtra("APP", "Fleet Console").putExtra("PACKAGE", "com.example.console"));
        JobRun.waitFor("the lock", AppServices.getClient()::isSlaveMode, 30);
        shadowOf(app).clearNextStartedActivities();
        Robolectric.buildActivity(MainActivity.class, SeldezoBaseApplication.createLaunchIntent()).setup();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), opened.getComponent().getClassName());
        TextView master = Robolectric.buildActivity(AboutActivity.class, opened).setup().get().findViewById(R.id.master_app);
        assertEquals(View.VISIBLE, master.getVisibility());
        assertTrue(master.getText().toString(), master.getText().toString().contains("Fleet Console"));
    }
}
