package com.seldezo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.contacts.ContactItem;

import com.seldezo.client.core.ClientSession;
import com.seldezo.platform.ObjectList;
import com.seldezo.ui.notifications.NotificationIconReceiver;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import net.beltator.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StubServer;

/** Which contact the app talks and writes to: the channel knob's switch, a user's talk page, a second talk page. */
@RunWith(RobolectricTestRunner.class)
public class ContactSwitchJobTest {
    private StubServer server;
    private JobRun.Peer bob;
    private ClientSession alice;

    @Before
    public void signIn() throws Exception {
        // A copy of the stand-in's data with a third numbered channel of alice's, 10-Depot (the channel knob's steps)
        Path dir = Files.createTempDirectory("stubs-server");
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), StandardCharsets.UTF_8));
        data.getJSONArray("channels").put(new JSONObject().put("name", "10-Depot").put("members", new JSONArray().put("alice")));
        data.getJSONArray("users").getJSONObject(0).getJSONArray("channels").put("10-Depot");
        Files.write(dir.resolve("data.json"), data.toString().getBytes(StandardCharsets.UTF_8));
        Files.createSymbolicLink(dir.resolve("keys"), Paths.get("stubs/server/keys").toAbsolutePath());
        System.setProperty("stubs.server.dir", dir.toString());
        server = StubServer.start(0);
        System.clearProperty("stubs.server.dir");
        bob = new JobRun.Peer(server, "bob");
        alice = JobRun.signIn(server, "alice");
    }

    @After
    public void stopServer() throws Exception {
        JobRun.stop(server);
    }

    private ContactItem contact(String name, boolean channel) throws Exception {
        ContactItem[] found = new ContactItem[1];
        JobRun.waitFor("contact " + name, () -> (found[0] = channel ? alice.getContactList().findChannel(name)
                : alice.getContactList().findUser(name)) != null && found[0].getMembers() != null
                && !found[0].getMembers().isEmpty(), 30);
        return found[0];
    }

    /** Types text into the talk page's entry and sends it with its button. */
    private static void typeText(MainActivity main, String text) {
        ((TextView) main.findViewById(R.id.textingEditText)).setText(text);
        main.findViewById(R.id.sendTextButton).performClick();
    }

    /** Taps the contact's row on the contacts page. */
    private static void tap(View view, ContactItem contact) {
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getCount(); i++) {
                if (ViewHelper.getContact(list, i) == contact) {
                    list.performItemClick(null, i, i);
                }
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                tap(((ViewGroup) view).getChildAt(i), contact);
            }
        }
    }

    /** The texts of the contact's row on the main screen's users page (empty while none shows it). */
    private static String rowTexts(View view, String name) {
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getCount(); i++) {
                ContactItem contact = ViewHelper.getContact(list, i);
                if ((contact != null) && (contact.getType() == 0) && name.equals(contact.getRawName())) {
                    List<String> texts = new ArrayList<>();
                    shownTexts(list.getAdapter().getView(i, null, list), texts);
                    return texts.toString();
                }
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String texts = rowTexts(((ViewGroup) view).getChildAt(i), name);
                if (!texts.isEmpty()) {
                    return texts;
                }
            }
        }
        return "";
    }

    private static void shownTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if ((view instanceof TextView) && (((TextView) view).getText().length() > 0)) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; (view instanceof ViewGroup) && (i < ((ViewGroup) view).getChildCount()); i++) {
            shownTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** The contact list's sticky header over a contact row is the header of the row's section, the header row above it. */
    @Test
    public void stickyHeaderOfContactIsItsSection() throws Exception {
        ObjectList rows = new ObjectList();
        rows.add(new SectionHeader("Channels", false));
        rows.add(new ContactEntry(contact("01 North", true)));
        rows.add(new SectionHeader("Users", false));
        rows.add(new ContactEntry(contact("bob", false)));
        ContactListAdapter adapter = new ContactListAdapter();
        adapter.setItems(rows);
        ListView list = new ListView(RuntimeEnvironment.getApplication()) {
            @Override
            public ListAdapter getAdapter() {
                return adapter;
            }
        };
        StickyHeaderItemProvider provider = new StickyHeaderItemProvider(new ContactListFragment() {
            public ListView getListView() { return list; }
            public boolean isScrolling() { return false; }
            public void updateStickyHeader() { }
            public void onPopupDismiss() { }
        });
        assertEquals(new SectionHeader("Channels", false), provider.getHeaderForPosition(1));
        assertEquals(new SectionHeader("Users", false), provider.getHeaderForPosition(3));
    }

    /** The channel knob (its vendor broadcasts: a channel's number, a step up, a step down) switches among the channels whose names start with two digits, not talking. */
    @Test
    public void channelKnobSwitchesChannel() throws Exception {
        ContactItem north = contact("01 North", true);
        ContactItem south = contact("02 South", true);
        ContactItem depot = contact("10-Depot", true);
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.dfl.knob").putExtra("frequencyNum", 1));
        JobRun.idle(500);
        assertSame(north, alice.getSelectedContact());
        app.sendBroadcast(new Intent("com.dfl.knob").putExtra("frequencyNum", 2));
        JobRun.idle(500);
        assertSame(south, alice.getSelectedContact());
        // Turned a step down and up from the selected channel: to its neighbours. The app registers the receiver at run time
        // too (Android 8+ hands implicit broadcasts only to that one); the test JVM would deliver a step to both (two steps:
        // down from 02 South to 10-Depot, as if 01 North were the current channel).
        app.unregisterReceiver(org.robolectric.Shadows.shadowOf(app).getRegisteredReceivers().stream()
                .filter(w -> w.getBroadcastReceiver() instanceof ChannelKnobReceiver).findFirst().get().getBroadcastReceiver());
        app.sendBroadcast(new Intent("com.seldezo.intent.channelDown"));
        JobRun.idle(500);
        assertSame(north, alice.getSelectedContact());
        app.sendBroadcast(new Intent("com.seldezo.intent.channelUp"));
        JobRun.idle(500);
        assertSame(south, alice.getSelectedContact());
        app.sendBroadcast(new Intent("com.seldezo.intent.channelUp"));
        JobRun.idle(500);
        assertSame(depot, alice.getSelectedContact());
        // The name of the channel switched to is spoken (once the speech engine is ready)
        android.speech.tts.TextToSpeech tts = org.robolectric.shadows.ShadowTextToSpeech.getLastTextToSpeechInstance();
        org.robolectric.Shadows.shadowOf(tts).getOnInitListener().onInit(android.speech.tts.TextToSpeech.SUCCESS);
        assertEquals("10-Depot", org.robolectric.Shadows.shadowOf(tts).getLastSpokenText());
        assertFalse(alice.isTransmitting());
    }

    /** "send text" from a user's contact menu opens the talk page's text entry; the text reaches the user. */
    @Test
    public void textReachesUser() throws Exception {
        ContactItem b = contact("bob", false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, SeldezoBaseApplication.createLaunchIntent()).setup().get();
        main.onContactMenu(b, R.id.menu_send_text, null, null);
        typeText(main, "Hello Bob");
        JSONObject got = bob.await("text_message", "alice");
        assertEquals("Hello Bob", got.optString("message"));
        assertEquals("Alice Archer", got.optString("author_full_name"));
    }

    /** After bob's talk page (tapped on the contacts page), carol's, opened by her notification's button, writes to carol. */
    @Test
    public void secondTalkPageTextsItsContact() throws Exception {
        JobRun.Peer carol = new JobRun.Peer(server, "carol");
        ContactItem b = contact("bob", false);
        contact("carol", false);
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, SeldezoBaseApplication.createLaunchIntent()).setup().get();
        JobRun.idle(500);
        tap(main.getWindow().getDecorView(), b);
        JobRun.idle(500);
        app.sendBroadcast(new Intent(app, NotificationIconReceiver.class).putExtra("com.seldezo.openTalkScreen", true)
                .putExtra("com.seldezo.name", "carol"));
        JobRun.idle(500);
        typeText(main, "Hello Carol");
        assertEquals("Hello Carol", carol.await("text_message", "alice").optString("message"));
    }

    /** The users page's rows show each user's status, not "Echo", and follow it (carol comes online). */
    @Test
    public void usersPageShowsStatus() throws Exception {
        contact("bob", false);
        JobRun.waitFor("carol listed", () -> alice.getContactList().findUser("carol") != null, 30);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, SeldezoBaseApplication.createLaunchIntent()).setup().get();
        JobRun.idle(500);
        assertEquals("[Available, Bob Baker]", rowTexts(main.getWindow().getDecorView(), "bob"));
        assertEquals("[Offline, Carol Cook]", rowTexts(main.getWindow().getDecorView(), "carol"));
        new JobRun.Peer(server, "carol");
        JobRun.waitFor("carol Available", () -> rowTexts(main.getWindow().getDecorView(), "carol").contains("Available"), 30);
    }
}
