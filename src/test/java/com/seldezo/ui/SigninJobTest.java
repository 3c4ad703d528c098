package com.seldezo.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.seldezo.client.core.ClientSession;
import com.seldezo.platform.AppServices;

import java.util.Arrays;
import java.util.List;

import net.beltator.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import stubs.server.StubServer;

/** Sign-in screen: the server's refusal reaches it while the service runs; a new install's permission prompts. */
@RunWith(RobolectricTestRunner.class)
public class SigninJobTest {
    private StubServer server;

    @Before
    public void start() throws Exception {
        server = StubServer.start(0);
    }

    @After
    public void stop() throws Exception {
        JobRun.stop(server);
    }

    /** A wrong password typed on the sign-in screen, with the service running, shows the server's refusal there. */
    @Test
    public void wrongPasswordShowsError() throws Exception {
        Seldezo app = (Seldezo) RuntimeEnvironment.getApplication();
        JobRun.waitFor("start-up chain", app::isInitialized, 30);
        Robolectric.buildService(Svc.class).create().startCommand(0, 1);
        SigninActivity screen = Robolectric.buildActivity(SigninActivity.class,
                new Intent(app, SigninActivity.class).putExtra("context", "accounts_no_accounts")).setup().get();
        ((CompoundButton) screen.findViewById(R.id.login_seldezo_work)).setChecked(true);
        ((TextView) screen.findViewById(R.id.login_username_value)).setText("alice");
        ((TextView) screen.findViewById(R.id.login_password_value)).setText("wrong-pass");
        ((TextView) screen.findViewById(R.id.login_network_value)).setText(server.getNetworkUrl());
        shadowOf(screen).clickMenuItem(R.id.menu_signin);
        TextView error = screen.findViewById(R.id.login_error);
        JobRun.waitFor("the refusal on the sign-in screen", () -> error.isShown()
                && "invalid username or password".contentEquals(error.getText()), 30);
    }

    /**
     * A new install signed in on the sign-in screen: the main screen asks for the microphone and the
     * rest of its set. The user refuses them all, the microphone once (the system would explain it next time), the
     * rest for good: the main screen, opened again, asks for the microphone alone.
     */
    @Test
    public void newInstallAsksPermissions() throws Exception {
        Seldezo app = (Seldezo) RuntimeEnvironment.getApplication();
        JobRun.waitFor("start-up chain", app::isInitialized, 30);
        SigninActivity screen = Robolectric.buildActivity(SigninActivity.class,
                new Intent(app, SigninActivity.class).putExtra("context", "accounts_no_accounts")).setup().get();
        ((CompoundButton) screen.findViewById(R.id.login_seldezo_work)).setChecked(true);
        ((TextView) screen.findViewById(R.id.login_username_value)).setText("alice");
        ((TextView) screen.findViewById(R.id.login_password_value)).setText("alice-pass");
        ((TextView) screen.findViewById(R.id.login_network_value)).setText(server.getNetworkUrl());
        shadowOf(screen).clickMenuItem(R.id.menu_signin);
        ClientSession client = AppServices.getClient();
        JobRun.waitFor("sign-in of alice", client::isSignedIn, 60);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                SeldezoBaseApplication.createLaunchIntent()).setup();
        JobRun.idle(500);
        ShadowActivity.PermissionsRequest asked = shadowOf(main.get()).getLastRequestedPermission();
        List<String> names = Arrays.asList(asked == null ? new String[0] : asked.requestedPermissions);
        assertTrue(names.toString(), names.containsAll(Arrays.asList(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)));
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        int[] refused = new int[names.size()];
        Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        main.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, refused);
        main.pause().stop().destroy();
        MainActivity again = Robolectric.buildActivity(MainActivity.class, SeldezoBaseApplication.createLaunchIntent()).setup().get();
        JobRun.idle(500);
        assertArrayEquals(new String[] {Manifest.permission.RECORD_AUDIO}, shadowOf(again).getLastRequestedPermission().requestedPermissions);
    }
}
