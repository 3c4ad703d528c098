package com.seldezo.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.seldezo.client.core.ClientSession;
import com.seldezo.platform.AppServices;

import lib.core.util.StringCompare;

import net.beltator.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StubServer;

/** Accounts: a user who signed in with new credentials finds the account on the accounts screen; sign-in on a network by QR code and by SDK command. */
@RunWith(RobolectricTestRunner.class)
public class AccountsJobTest {
    private StubServer server;

    @Before
    public void start() throws Exception {
        server = StubServer.start(0);
    }

    @After
    public void stop() {
        server.close();
    }

    @Test
    public void signedInAccountListed() throws Exception {
        JobRun.signIn(server, "alice");
        AccountsActivity screen = Robolectric.buildActivity(AccountsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AccountsActivity.class)).setup().get();
        ListView list = screen.findViewById(R.id.accounts_list);
        JobRun.waitFor("alice on the accounts screen", () -> listed(list, "alice"), 30);
    }

    /** A network's sign-in QR code scanned on the accounts screen signs in on that network, not the built-in one. */
    @Test
    public void scannedNetworkCodeSignsInThere() throws Exception {
        Seldezo app = (Seldezo) RuntimeEnvironment.getApplication();
        JobRun.waitFor("start-up chain", app::isInitialized, 30);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        AccountsActivity screen = Robolectric.buildActivity(AccountsActivity.class, new Intent(app, AccountsActivity.class)).setup().get();
        screen.findViewById(R.id.accounts_qr).performClick();
        Intent scan = shadowOf(screen).getNextStartedActivity();
        // the stand-in's network by its address (a bare host name would get the corporate domain)
        QRCodeCaptureActivity capture = QrScanJobTest.scan(scan, "http://127.0.0.1:" + server.getHttpPort() + "/app/aso/alice");
        JobRun.waitFor("the code's credentials", capture::isFinishing, 20);
        shadowOf(screen).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        ClientSession client = AppServices.getClient();
        JobRun.waitFor("sign-in on the scanned network", client::isSignedIn, 60);
        assertEquals(server.getPort(), client.getConnection().getCurrentNode().getPort()); // not the built-in config's server
    }

    /** Another app's SIGN_IN command (the service's COMMAND broadcast) with network N signs in on that network. */
    @Test
    public void sdkSignInReachesGivenNetwork() throws Exception {
        Seldezo app = (Seldezo) RuntimeEnvironment.getApplication();
        JobRun.waitFor("start-up chain", app::isInitialized, 30);
        Svc svc = Robolectric.buildService(Svc.class).create().startCommand(0, 1).get();
        app.sendBroadcast(new Intent(app.getPackageName() + ".COMMAND").putExtra("COMMAND", "SIGN_IN")
                .putExtra("N", server.getNetworkUrl()).putExtra("U", "alice").putExtra("P", StringCompare.encode("alice-pass")));
        ClientSession client = AppServices.getClient();
        JobRun.waitFor("sign-in on the given network", client::isSignedIn, 60);
        assertEquals(server.getPort(), client.getConnection().getCurrentNode().getPort());
        SeldezoBaseApplication.removeListener(svc); // the app's listeners are static: the next test's events stay off this service
    }

    /** With no account the launcher opens the welcome screen (sign-in or sign-up). */
    @Test
    public void launcherWithoutAccountOpensWelcome() throws Exception {
        Seldezo app = (Seldezo) RuntimeEnvironment.getApplication();
        JobRun.waitFor("start-up chain", app::isInitialized, 30);
        Robolectric.buildActivity(MainActivity.class, SeldezoBaseApplication.createLaunchIntent()).setup();
        JobRun.idle(500);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(AddAccountActivity.class.getName(), next.getComponent().getClassName());
    }

    private static boolean listed(ListView list, String name) {
        ListAdapter rows = list.getAdapter();
        for (int i = 0; (rows != null) && (i < rows.getCount()); i++) {
            Object row = rows.getItem(i);
            if ((row instanceof AccountListItem) && (((AccountListItem) row).getAccount() != null)
                    && name.equals(((AccountListItem) row).getAccount().getDisplayName())) {
                return true;
            }
        }
        return false;
    }
}
