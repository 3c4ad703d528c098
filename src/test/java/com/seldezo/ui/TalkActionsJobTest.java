package com.seldezo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.contacts.ContactItem;

import com.seldezo.client.core.ClientSession;
import com.seldezo.client.core.events.Event;
import com.seldezo.platform.AppServices;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.beltator.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StubServer;

/** The talk page's jobs against the stand-in server: its actions menu, its toolbar and its users view. */
@RunWith(RobolectricTestRunner.class)
public class TalkActionsJobTest {
    private StubServer server;
    private ClientSession app;
    private MainActivity main;

    @Before
    public void start() throws Exception {
        server = StubServer.start(0);
    }

    @After
    public void stop() throws Exception {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        JobRun.stop(server);
    }

    /** Signs the app in as user and opens the contact's talk page from the main screen (once it has addresses, if online). */
    private ContactItem openTalkPage(String user, String name, boolean channel, boolean online) throws Exception {
        app = JobRun.signIn(server, user);
        ContactItem[] found = new ContactItem[1];
        JobRun.waitFor("contact " + name, () -> (found[0] = channel ? app.getContactList().findChannel(name)
                : app.getContactList().findUser(name)) != null && (!online || found[0].getMembers() != null
                && !found[0].getMembers().isEmpty()), 30);
        main = Robolectric.buildActivity(MainActivity.class, SeldezoBaseApplication.createLaunchIntent()).setup().get();
        main.onContactMenu(found[0], R.id.menu_open_talk, null, null);
        JobRun.idle(500);
        return found[0];
    }

    /** Opens the talk page's actions menu and taps its row. */
    private void action(int id) throws Exception {
        main.findViewById(R.id.details_button_actions).performClick();
        View row = main.findViewById(id);
        assertNotNull("actions menu row " + main.getResources().getResourceEntryName(id), row);
        row.performClick();
        JobRun.idle(500);
    }

    /** Picks the toolbar item (it must be in the talk page's menu); returns the screen it opened, if any. */
    private Intent toolbar(int id) throws Exception {
        RoboMenu menu = new RoboMenu(main);
        main.invalidateOptionsMenu();
        main.onPrepareOptionsMenu(menu);
        assertNotNull("toolbar item " + main.getResources().getResourceEntryName(id), menu.findItem(id));
        shadowOf(main).clickMenuItem(id);
        JobRun.idle(500);
        return shadowOf(main).getNextStartedActivity();
    }

    /** Taps the item of the latest list dialog (a contact's menu) with the given text. */
    private static void pickMenuItem(String text) {
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        ListAdapter items = menu.getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            View v = items.getView(i, null, menu);
            TextView label = v.findViewById(R.id.name_text);
            if ((label != null) && text.contentEquals(label.getText())) {
                menu.performItemClick(v, i, items.getItemId(i));
                return;
            }
        }
        throw new AssertionError("no menu item " + text);
    }

    /** Lists the names a channel list screen shows once loaded. */
    private static String listed(ChannelAdminUserListActivity screen) throws Exception {
        ListView list = screen.findViewById(R.id.list);
        JobRun.waitFor("list loaded", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 30);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            names.append(((ContactListItemView) item).contact.getName()).append(' ');
        }
        return names.toString().trim();
    }

    /** The group invite of bob's talk page opens the ad-hoc screen; with carol checked, its create sends both an invitation. */
    @Test
    public void groupInviteCreatesAdhocGroup() throws Exception {
        JobRun.Peer bob = new JobRun.Peer(server, "bob");
        JobRun.Peer carol = new JobRun.Peer(server, "carol");
        openTalkPage("alice", "bob", false, true);
        JobRun.waitFor("carol listed", () -> app.getContactList().findUser("carol") != null, 30);
        action(R.id.details_menu_invite);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(AdhocCreateNewActivity.class.getName(), next.getComponent().getClassName());
        AdhocCreateNewActivity screen = Robolectric.buildActivity(AdhocCreateNewActivity.class, next).setup().get();
        ListView users = ((android.view.ViewGroup) screen.findViewById(R.id.flipper)).getChildAt(0).findViewById(R.id.list);
        JobRun.waitFor("users listed", () -> users.getAdapter() != null && users.getAdapter().getCount() == 2, 30);
        for (int i = 0; i < 2; i++) {
            if ("carol".equals(((ContactListItemView) users.getAdapter().getItem(i)).contact.getName())) {
                users.performItemClick(null, i, i);
            }
        }
        shadowOf(screen).clickMenuItem(R.id.menu_create);
        JSONObject invite = bob.await(j -> j.optString("command").startsWith("conversation"));
        assertTrue(invite.toString(), invite.toString().contains("carol"));
        carol.await(j -> j.optString("command").startsWith("conversation"));
    }

    /** Types the name into the latest dialog (the rename's) and saves it. */
    private void rename(ContactItem contact, String name) throws Exception {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.edit)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        JobRun.waitFor("renamed " + name, () -> name.equals(contact.getDisplayName()), 30);
        JobRun.waitFor("alice's name for bob on the server",
                () -> server.getContactList("alice").optJSONArray("contact_list").toString().contains("\"" + name + "\""), 30);
    }

    /** Rename on bob's talk page: the new name is bob's shown name and alice's name for him on the server. */
    @Test
    public void renameNamesContact() throws Exception {
        ContactItem bob = openTalkPage("alice", "bob", false, false);
        action(R.id.details_menu_rename);
        rename(bob, "Bobby");
    }

    /** Set default contact on bob's talk page marks bob alone (event 130; Team's page offers Set), also once signed in again; Clear ends it. */
    @Test
    public void defaultContactIsKept() throws Exception {
        List<Integer> events = new CopyOnWriteArrayList<>();
        SeldezoBase.addListener(new UiEventListener() {
            @Override
            public void onEvent(Event event) {
                events.add(event.getType());
            }
        });
        openTalkPage("alice", "bob", false, false);
        action(R.id.details_menu_set_default_contact);
        JobRun.waitFor("event 130", () -> events.contains(130), 30);
        app.signOut();
        JobRun.idle(500);
        app = JobRun.signIn(server, "alice");
        JobRun.waitFor("bob the default once signed in again", () -> app.getContactList().findUser("bob") != null
                && app.getContactList().findUser("bob").isLocked(), 30);
        main.onContactMenu(app.getContactList().findChannel("Team"), R.id.menu_open_talk, null, null);
        JobRun.idle(500);
        main.findViewById(R.id.details_button_actions).performClick();
        assertNull(main.findViewById(R.id.details_menu_clear_default_contact));
        assertNotNull(main.findViewById(R.id.details_menu_set_default_contact));
        main.findViewById(R.id.details_button_actions).performClick();
        main.onContactMenu(app.getContactList().findUser("bob"), R.id.menu_open_talk, null, null);
        JobRun.idle(500);
        action(R.id.details_menu_clear_default_contact);
        JobRun.waitFor("no default", () -> !app.getContactList().findUser("bob").isLocked()
                && com.seldezo.platform.AppGlobals.getNotifyHub().getDefaultContact() == null, 30);
    }

    /** bob, made moderator of Team, gags, kicks and blocks carol, its last speaker, from the talk page's actions menu. */
    @Test
    public void moderatorActsOnLastSpeaker() throws Exception {
        JobRun.Peer alice = new JobRun.Peer(server, "alice");
        alice.send("{\"command\":\"add_moderator\",\"channel\":\"Team\",\"username\":\"bob\"}", null);
        alice.await(j -> "add_moderator".equals(j.optString("command")));
        JobRun.Peer carol = new JobRun.Peer(server, "carol");
        openTalkPage("bob", "Team", true, true);
        carol.send("{\"command\":\"message\",\"message_id\":\"7\",\"channel\":\"Team\",\"codec\":\"speex\",\"duration\":100}", null);
        carol.await(j -> j.has("stream_id"));
        carol.send("{\"command\":\"end_message\",\"message_id\":\"7\",\"channel\":\"Team\"}", null);
        JobRun.idle(1000);
        action(R.id.details_menu_gag_last);
        assertEquals("carol", carol.await("channel_mute", "Team").optString("username"));
        action(R.id.details_menu_kick_last);
        assertEquals("carol", carol.await("channel_kick", "Team").optString("username"));
        action(R.id.details_menu_block_last);
        JSONObject block = carol.await("channel_block", "Team");
        assertEquals("bob", block.optString("author"));
    }

    /** Dispatch's admin (alice) lists its admins, moderators and blocked users from the talk page's toolbar. */
    @Test
    public void adminListsChannelUsers() throws Exception {
        JobRun.Peer bob = new JobRun.Peer(server, "bob");
        bob.send("{\"command\":\"channel_block\",\"channel\":\"Dispatch\",\"username\":\"carol\"}", null);
        bob.await(j -> "channel_block".equals(j.optString("command")));
        openTalkPage("alice", "Dispatch", true, true);
        String[] expected = {"alice", "bob", "carol"};
        int[] lists = {R.id.details_menu_admins, R.id.details_menu_moders, R.id.details_menu_blocked};
        for (int i = 0; i < lists.length; i++) {
            Intent next = toolbar(lists[i]);
            assertEquals(ChannelAdminUserListActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(expected[i], listed(Robolectric.buildActivity(ChannelAdminUserListActivity.class, next).setup().get()));
        }
    }

    /** Team's admin (alice) blocks bob from the channel's alert subscribers list (bob's long press, 'block'). */
    @Test
    public void adminBlocksAlertSubscriber() throws Exception {
        JobRun.Peer bob = new JobRun.Peer(server, "bob");
        openTalkPage("alice", "Team", true, true);
        ChannelAdminUserListActivity screen = Robolectric.buildActivity(ChannelAdminUserListActivity.class,
                toolbar(R.id.details_menu_alerts)).setup().get();
        assertEquals("alice bob carol", listed(screen));
        ListView list = screen.findViewById(R.id.list);
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        pickMenuItem(AppServices.getStrings().get("block"));
        assertEquals("alice", bob.await("channel_block", "Team").optString("author"));
    }

    /** carol reports bob from Team's users view; the report reaches the report host (this machine's stand-in, by proxy). */
    @Test
    public void abuseReportReachesServer() throws Exception {
        new JobRun.Peer(server, "bob");
        openTalkPage("carol", "Team", true, true);
        toolbar(R.id.menu_show_users);
        ListView users = main.findViewById(R.id.details_users_list);
        @SuppressWarnings("unchecked") ArrayAdapter<String> names = (ArrayAdapter<String>) users.getAdapter();
        JobRun.waitFor("bob in Team's users", () -> names.getPosition("bob") >= 0, 30);
        users.getOnItemLongClickListener().onItemLongClick(users, null, names.getPosition("bob"), 0);
        System.setProperty("http.proxyHost", StubServer.HOST);
        System.setProperty("http.proxyPort", String.valueOf(server.getHttpPort()));
        pickMenuItem(com.seldezo.platform.AppServices.getStrings().get("menu_report_user"));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), next.getComponent().getClassName());
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class, next).setup().get();
        report.findViewById(R.id.report_spam).performClick();
        JobRun.waitFor("report on the server", () -> !server.getReports().isEmpty(), 30);
        JSONObject got = new JSONObject(server.getReports().get(0));
        assertEquals("bob", got.optString("reported_user"));
        assertEquals("Team", got.optString("channel"));
    }
}
