package com.seldezo.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ShortcutManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.mda.client.model.CredentialField;

import com.seldezo.client.core.ClientSession;
import com.seldezo.client.core.events.Event;
import com.seldezo.client.core.events.EventListener;
import com.seldezo.client.core.events.RequestListener;
import com.seldezo.platform.AppServices;
import com.zenvovo.imda.sdk.MdaIdentityService;
import com.zenvovo.imda.sdk.utils.secure.SecureString;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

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

/**
 * Accounts: a user who signed in with new credentials finds the account on the accounts screen; sign-in on a network by
 * QR code, by SDK command and by the MDA identity service's credentials; the launcher's welcome screen without an account; sign-up; the profile screen's password
 * change and private info, and the account it keeps.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountsJobTest {
    private StubServer server;

    @Before
    public void start() throws Exception {
        server = StubServer.start(0);
    }

    @After
    public void stop() throws Exception {
        JobRun.stop(server);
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
        AppServices.getAppState().detach(svc);
    }

    /** Another app's SIGN_OUT command signs out and clears the password; the account stays on the accounts screen. */
    @Test
    public void sdkSignOutKeepsAccount() throws Exception {
        Seldezo app = (Seldezo) RuntimeEnvironment.getApplication();
        ClientSession client = JobRun.signIn(server, "alice");
        Svc svc = Robolectric.buildService(Svc.class).create().startCommand(0, 1).get();
        app.sendBroadcast(new Intent(app.getPackageName() + ".COMMAND").putExtra("COMMAND", "SIGN_OUT"));
        JobRun.waitFor("signed out", () -> !client.isSignedIn(), 20);
        AccountsActivity screen = Robolectric.buildActivity(AccountsActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.accounts_list);
        JobRun.waitFor("alice on the accounts screen", () -> listed(list, "alice"), 10);
        SeldezoBaseApplication.removeListener(svc); // the app's listeners are static: the next test's events stay off this service
        AppServices.getAppState().detach(svc);
    }

    /** The credentials the MDA identity service holds for the app (user/network, password) sign it in as that user. */
    @Test
    public void identityServiceCredentialsSignIn() throws Exception {
        Seldezo app = (Seldezo) RuntimeEnvironment.getApplication();
        // The vendor's MDA app is installed; its identity service (the stand-in) holds bob's credentials.
        PackageInfo mda = new PackageInfo();
        mda.packageName = "com.zenvovo.imda";
        shadowOf(app.getPackageManager()).installPackage(mda);
        MdaIdentityService identity = new MdaIdentityService();
        Map<String, SecureString> credentials = new HashMap<>();
        credentials.put(CredentialField.username.getCode(), new SecureString("bob/" + server.getNetworkUrl()));
        credentials.put(CredentialField.password.getCode(), new SecureString(StringCompare.encode("bob-pass")));
        identity.setCredentials(credentials);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.zenvovo.imda", "com.zenvovo.imda.sdk.MdaIdentityService"), identity);

        JobRun.waitFor("start-up chain", app::isInitialized, 30);
        ClientSession client = AppServices.getClient();
        JobRun.waitFor("bob signed in", () -> client.isSignedIn() && "bob".equals(client.getUsername()), 60);
        assertEquals(server.getPort(), client.getConnection().getCurrentNode().getPort());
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

    /**
     * Once alice signs in (the service running), the launcher has the app's talk shortcut, which opens the
     * main screen on the talk page of her selected contact; signing out removes it.
     */
    @Test
    public void launcherShortcutWhileSignedIn() throws Exception {
        Seldezo app = (Seldezo) RuntimeEnvironment.getApplication();
        JobRun.waitFor("start-up chain", app::isInitialized, 30);
        Svc svc = Robolectric.buildService(Svc.class).create().get();
        ClientSession alice = JobRun.signIn(server, "alice");
        ShortcutManager shortcuts = app.getSystemService(ShortcutManager.class);
        JobRun.waitFor("the talk shortcut", () -> shortcuts.getDynamicShortcuts().size() == 1, 30);
        JobRun.waitFor("contact bob", () -> alice.getContactList().findUser("bob") != null, 30);
        alice.selectContact(alice.getContactList().findUser("bob"), null, null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shortcuts.getDynamicShortcuts().get(0).getIntent()).setup().get();
        JobRun.idle(500);
        assertEquals("bob", String.valueOf(main.getTitle()));
        alice.signOut();
        JobRun.waitFor("the shortcut removed", () -> shortcuts.getDynamicShortcuts().isEmpty(), 30);
        SeldezoBaseApplication.removeListener(svc); // the app's listeners are static: the next test's events stay off this service
        AppServices.getAppState().detach(svc);
    }

    /** A new user signs up on the sign-up screen (accounts, add, new account): the name check, the account's creation, then its sign-in. */
    @Test
    public void newUserSignsUpAndSignsIn() throws Exception {
        ClientSession client = JobRun.signIn(server, "alice");
        List<Integer> events = events(client);
        AddAccountActivity add = Robolectric.buildActivity(AddAccountActivity.class).setup().get();
        add.findViewById(R.id.add_account_new).performClick();
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class, shadowOf(add).getNextStartedActivity()).setup().get();
        TextView name = signup.findViewById(R.id.signup_username_value);
        name.setText("alice");
        signup.findViewById(R.id.signup_check_username).performClick();
        JobRun.waitFor("'alice' taken", () -> events.contains(20) && !signup.isProgressShown(), 20);
        name.setText("erin1");
        signup.findViewById(R.id.signup_check_username).performClick();
        JobRun.waitFor("'erin1' free", () -> events.contains(19) && !signup.isProgressShown(), 20);
        ((TextView) signup.findViewById(R.id.signup_password_value)).setText("erin-pass");
        ((TextView) signup.findViewById(R.id.signup_email_value)).setText("erin@example.com");
        signup.findViewById(R.id.signup_create).performClick();
        JobRun.waitFor("erin1 signed in", () -> client.isSignedIn() && "erin1".equals(client.getUsername()), 60);
    }

    /** Opening the profile screen keeps the account: it stays on the accounts screen once the screen's profile request is answered. */
    @Test
    public void profileScreenKeepsAccount() throws Exception {
        JobRun.signIn(server, "alice");
        Robolectric.buildActivity(MeshUserProfileActivity.class).setup();
        JobRun.idle(4000);
        AccountsActivity screen = Robolectric.buildActivity(AccountsActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.accounts_list);
        JobRun.waitFor("alice on the accounts screen", () -> listed(list, "alice"), 10);
    }

    /** The profile screen's change-password row: the server takes the new password, and it is the one the account signs in with next. */
    @Test
    public void passwordChangedThenSignsIn() throws Exception {
        ClientSession client = JobRun.signIn(server, "alice");
        MeshUserProfileActivity profile = Robolectric.buildActivity(MeshUserProfileActivity.class).setup().get();
        profile.findViewById(R.id.profileAccountPassword).performClick();
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
        ((TextView) change.findViewById(R.id.old_password_value)).setText("alice-pass");
        ((TextView) change.findViewById(R.id.new_password_value)).setText("alice-new");
        shadowOf(change).clickMenuItem(R.id.menu_done);
        JobRun.waitFor("the password changed", change::isFinishing, 20);
        client.signOut();
        JobRun.waitFor("signed out", () -> !client.isSignedIn(), 20);
        client.signIn();
        JobRun.waitFor("alice signed in with the new password", client::isSignedIn, 60);
    }

    /** The profile screen's private info row: the e-mail and phone saved there show again the next time. */
    @Test
    public void privateInfoSavedAndShownAgain() throws Exception {
        JobRun.signIn(server, "alice");
        MeshUserProfileActivity profile = Robolectric.buildActivity(MeshUserProfileActivity.class).setup().get();
        profile.findViewById(R.id.profile_account_private_info).performClick();
        Intent open = shadowOf(profile).getNextStartedActivity();
        PrivateInfoActivity info = loadedPrivateInfo(open);
        ((TextView) info.findViewById(R.id.private_info_email_value)).setText("alice@new.example");
        ((TextView) info.findViewById(R.id.private_info_phone_value)).setText("+1 555 0100");
        shadowOf(info).clickMenuItem(R.id.menu_save);
        JobRun.waitFor("the private info saved", info::isFinishing, 20);
        PrivateInfoActivity again = loadedPrivateInfo(open);
        assertEquals("alice@new.example", ((TextView) again.findViewById(R.id.private_info_email_value)).getText().toString());
        assertEquals("15550100", ((TextView) again.findViewById(R.id.private_info_phone_value)).getText().toString());
    }

    private static PrivateInfoActivity loadedPrivateInfo(Intent open) throws InterruptedException {
        PrivateInfoActivity info = Robolectric.buildActivity(PrivateInfoActivity.class, open).setup().get();
        JobRun.waitFor("the private info loaded", () -> info.findViewById(R.id.root).getVisibility() == View.VISIBLE, 20);
        return info;
    }

    /** The event types the session tells its listeners (what the screens read). */
    private static List<Integer> events(ClientSession client) {
        List<Integer> types = new CopyOnWriteArrayList<>();
        client.addListener(new EventListener() {
            @Override
            public void onEvent(Event event) {
                types.add(event.getType());
            }

            @Override
            public void onStateChanged(RequestListener request) {
            }

            @Override
            public void onStateUpdated(RequestListener request) {
            }
        });
        return types;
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
