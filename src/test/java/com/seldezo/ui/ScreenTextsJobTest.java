package com.seldezo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.contacts.ContactItem;

import com.seldezo.client.core.ClientSession;
import com.seldezo.client.core.Startable;
import com.seldezo.client.core.emergency.ButtonType;
import com.seldezo.platform.AppGlobals;
import com.seldezo.platform.ServiceLocator;
import com.seldezo.ui.settings.appearance.SettingsAppearanceActivity;
import com.seldezo.ui.settings.audio.SettingsAudioActivity;
import com.seldezo.ui.settings.behavior.SettingsBehaviorActivity;
import com.seldezo.ui.settings.history.SettingsHistoryActivity;
import com.seldezo.ui.settings.notifications.SettingsNotificationsActivity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StubServer;

/**
 * The screens a signed-in user opens show texts, not the language file's keys: the main screen's
 * contact list and talk page, the sign-in, accounts and add-user screens, the settings screens, the
 * channel alert screen and the emergency countdown. A shown text (or menu title) shaped like a key
 * (lower_case_with_underscores) is one the language file lacks; one with a %placeholder% is a value
 * whose caller fills none.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenTextsJobTest {
    private StubServer server;
    private final List<String> keys = new ArrayList<>();

    @After
    public void stopServer() throws Exception {
        JobRun.stop(server);
    }

    @Test
    public void screensShowNoRawKeys() throws Exception {
        server = StubServer.start(0);
        ClientSession alice = JobRun.signIn(server, "alice");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, Svc.class),
                Robolectric.buildService(Svc.class).create().get().onBind(new Intent(app, Svc.class)));
        ContactItem[] bob = new ContactItem[1];
        JobRun.waitFor("bob listed", () -> (bob[0] = alice.getContactList().findUser("bob")) != null, 30);
        ContactItem team = alice.getContactList().findChannel("Team");

        MainActivity main = Robolectric.buildActivity(MainActivity.class, SeldezoBaseApplication.createLaunchIntent()).setup().get();
        check(main);
        main.openContact(bob[0], null, null, ChatScreen.Mode.NORMAL, null);
        check(main);

        Class<?>[] screens = {SigninActivity.class, AccountsActivity.class, AddUserActivity.class, SettingsAppearanceActivity.class,
                SettingsAudioActivity.class, SettingsBehaviorActivity.class, SettingsHistoryActivity.class,
                SettingsNotificationsActivity.class};
        for (Class<?> screen : screens) {
            check(Robolectric.buildActivity(screen.asSubclass(Activity.class), new Intent(app, screen)).setup().get());
        }
        check(Robolectric.buildActivity(SendAlertActivity.class,
                new Intent(app, SendAlertActivity.class).putExtra("com.seldezo.id", team.getId())).setup().get());

        AppGlobals.getConfig().emergencyButtonChannelName().setValue("Team");
        JobRun.waitFor("emergency channel", () -> alice.getEmergencyManager().canStartEmergency(ButtonType.SOFTWARE), 30);
        Robolectric.buildActivity(SendEmergencyAlertActivity.class, new Intent(app, SendEmergencyAlertActivity.class)
                .putExtra("extraButtonType", ButtonType.SOFTWARE)).setup();
        JobRun.idle(300);
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView());

        assertTrue("texts shown as raw keys or placeholders: " + keys, keys.isEmpty());
    }

    /**
     * The language set in the settings is applied (onStart's applyLocale) before the locale files are
     * scanned: the scan stops the texts' listener while it reads them and, the language being the same,
     * starts it again.
     */
    @Test
    public void localeScanRestartsListener() throws Exception {
        Seldezo app = (Seldezo) RuntimeEnvironment.getApplication();
        JobRun.waitFor("start-up chain", app::isInitialized, 30);
        ServiceLocator.getConfig().getLanguage().setValue("en");
        List<String> calls = new CopyOnWriteArrayList<>();
        Startable listener = new Startable() {
            @Override
            public void start() {
                calls.add("start");
            }

            @Override
            public void stop() {
                calls.add("stop");
            }
        };
        Method applyLocale = LocaleManager.class.getDeclaredMethod("applyLocale");
        applyLocale.setAccessible(true);
        boolean appliedFirst = false;
        while (!appliedFirst) { // until onStart's work runs before the scan (which holds the manager's lock)
            calls.clear();
            LocaleManager strings = new LocaleManager(listener);
            synchronized (strings) {
                appliedFirst = strings.getOptions().length == 0;
                if (appliedFirst) {
                    applyLocale.invoke(strings);
                }
            }
            JobRun.waitFor("the locale files scanned", () -> strings.getOptions().length > 0, 30);
            synchronized (strings) {
                assertEquals("en", strings.getLabel());
            }
        }
        assertEquals(Arrays.asList("start", "stop", "start"), calls);
    }

    private void check(Activity screen) throws InterruptedException {
        JobRun.idle(500);
        collect(screen.getWindow().getDecorView());
        Menu menu = shadowOf(screen).getOptionsMenu();
        for (int i = 0; (menu != null) && (i < menu.size()); i++) {
            note(menu.getItem(i).getTitle());
        }
    }

    private void collect(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            note(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private void note(CharSequence text) {
        if ((text != null) && (text.toString().matches("[a-z][a-z0-9]*(_[a-z0-9]+)+")
                || text.toString().matches("(?s).*%[a-z_]+%.*"))) {
            keys.add(text.toString());
        }
    }
}
