package com.seldezo.ui;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.TextView;

import net.beltator.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StubServer;

/** Sign-in screen: the server's refusal reaches it while the service runs. */
@RunWith(RobolectricTestRunner.class)
public class SigninJobTest {
    private StubServer server;

    @Before
    public void start() throws Exception {
        server = StubServer.start(0);
    }

    @After
    public void stop() {
        server.close();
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
}
