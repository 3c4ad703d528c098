package com.seldezo.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.seldezo.client.core.ClientSession;
import com.seldezo.platform.AppServices;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.beltator.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubs.server.StubServer;

/**
 * The start command (README): the stand-in server on a free loopback port, the app as Android starts it
 * (the manifest's Application and its start-up chain, the launcher MainActivity, the service Svc), the
 * texts and a picture of the screen; then the user -Dstart.user (default alice) signs in on the sign-in
 * screen with the server's network URL, and the contact list is shown, printed and pictured again.
 * Pictures: target/screen.png, target/screen-contacts.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {
    private StubServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.close();
        }
    }

    @Test
    public void startsAndShowsTheSignedInContactList() throws Exception {
        server = StubServer.start(0);
        JSONObject user = stubUser(System.getProperty("start.user", "alice"));

        Application app = RuntimeEnvironment.getApplication();
        assertTrue("application from the manifest: " + app.getClass(), app instanceof Seldezo);
        Seldezo seldezo = (Seldezo) app;
        assertTrue("start-up chain (client, plugins, finishInitialization)", waitFor(seldezo::isInitialized, 30));

        // The service the screens bind to and start (ServiceBinder), then the launcher screen.
        ServiceController<Svc> svc = Robolectric.buildService(Svc.class).create();
        Intent svcIntent = new Intent(app, Svc.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, Svc.class), svc.get().onBind(svcIntent));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, SeldezoBaseApplication.createLaunchIntent()).setup();
        Intent started = shadowOf(app).getNextStartedService();
        svc.withIntent(started != null ? started : svcIntent).startCommand(0, 1);
        idle(1000);
        show("start", main.get(), "screen.png");

        // No account yet: the main screen opens the welcome or the sign-in screen; sign-in runs on
        // SigninActivity as MainActivity.openSignIn opens it.
        Intent next = shadowOf(app).getNextStartedActivity();
        System.out.println("main screen opened: " + next);
        Intent signinIntent = next != null && next.getComponent() != null
                && SigninActivity.class.getName().equals(next.getComponent().getClassName())
                ? next : new Intent(app, SigninActivity.class).putExtra("mesh", true)
                        .putExtra("context", "accounts_no_accounts").putExtra("welcome", true);
        ActivityController<SigninActivity> signin = Robolectric.buildActivity(SigninActivity.class, signinIntent).setup();
        Activity s = signin.get();
        ((CompoundButton) s.findViewById(R.id.login_seldezo_work)).setChecked(true);
        ((TextView) s.findViewById(R.id.login_username_value)).setText(user.getString("name"));
        ((TextView) s.findViewById(R.id.login_password_value)).setText(user.getString("password"));
        ((TextView) s.findViewById(R.id.login_network_value)).setText(server.getNetworkUrl());
        show("sign-in", s, "screen-signin.png");
        shadowOf(s).clickMenuItem(R.id.menu_signin);

        ClientSession client = AppServices.getClient();
        boolean signedIn = waitFor(client::isSignedIn, 60);
        if (!signedIn) {
            show("sign-in failed", s, "screen-signin.png");
        }
        assertTrue("signed in as " + user.getString("name"), signedIn);
        signin.pause().stop().destroy();
        List<String> expected = shownNames(user);
        waitFor(() -> texts(main.get()).containsAll(expected), 30);
        List<String> shown = show("contacts", main.get(), "screen-contacts.png");
        assertTrue("contact list shows " + expected + ": " + shown, shown.containsAll(expected));
    }

    /** The user's entry in the server's data file (its contacts and channels, its password). */
    private JSONObject stubUser(String name) throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(new File(server.getBaseDir(), "data.json").toPath()), StandardCharsets.UTF_8));
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getString("name").equals(name)) {
                return users.getJSONObject(i).put("all", users);
            }
        }
        throw new AssertionError("no user " + name + " in stubs/server/data.json");
    }

    /** The names the contact list shows: the contacts' full names and the channel names. */
    private static List<String> shownNames(JSONObject user) throws Exception {
        List<String> names = new ArrayList<>();
        JSONArray contacts = user.getJSONArray("contacts");
        JSONArray users = user.getJSONArray("all");
        for (int i = 0; i < contacts.length(); i++) {
            for (int j = 0; j < users.length(); j++) {
                if (users.getJSONObject(j).getString("name").equals(contacts.getString(i))) {
                    names.add(users.getJSONObject(j).getString("full_name"));
                }
            }
        }
        JSONArray channels = user.getJSONArray("channels");
        for (int i = 0; i < channels.length(); i++) {
            names.add(channels.getString(i));
        }
        return names;
    }

    /** Prints the texts the screen shows and writes its picture to target/<file>. */
    private static List<String> show(String title, Activity activity, String file) throws Exception {
        idle(500);
        List<String> texts = texts(activity);
        System.out.println("== " + title + " (" + activity.getClass().getSimpleName() + ")");
        for (String t : texts) {
            System.out.println("   " + t);
        }
        View decor = activity.getWindow().getDecorView();
        if (decor.getWidth() == 0) {
            android.util.DisplayMetrics m = activity.getResources().getDisplayMetrics();
            decor.measure(View.MeasureSpec.makeMeasureSpec(m.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(m.heightPixels, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, m.widthPixels, m.heightPixels);
        }
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File out = new File("target", file);
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("   picture: " + out.getAbsolutePath());
        return texts;
    }

    private static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Runs the main looper (its clock advances with it) while the app's threads and the server work. */
    private static void idle(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** True once done holds, false when the time is up. */
    private static boolean waitFor(BooleanSupplier done, int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            idle(100);
        }
        return true;
    }
}
