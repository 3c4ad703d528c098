package com.seldezo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.seldezo.platform.AppServices;
import com.seldezo.ui.settings.appearance.SettingsAppearanceActivity;

import net.beltator.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs of the started app that need no server. */
@RunWith(RobolectricTestRunner.class)
public class LocalJobsTest {
    /** J26: dialing the secret code opens the app's main screen. */
    @Test
    public void secretDialerCodeOpensApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JobRun.idle(500);
        shadowOf(app).clearNextStartedActivities();
        app.sendBroadcast(new Intent("android.provider.Telephony.SECRET_CODE", Uri.parse("android_secret_code://93556")));
        JobRun.idle(500);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        app.sendBroadcast(new Intent("android.provider.Telephony.SECRET_CODE", Uri.parse("android_secret_code://12345")));
        JobRun.idle(500);
        assertNull("another code opens nothing", shadowOf(app).getNextStartedActivity());
    }

    /** J18: the appearance settings screen shows its rows: language, theme, font scale and orientation lock. */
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
}
