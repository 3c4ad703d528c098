package com.seldezo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
        // the app's listeners are static: signed out, the next test's start-up is no change of this test's state
        if (app != null) {
            app.signOut();
            JobRun.idle(500);
        }
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.close();
    }

    /** Signs the app in as user and opens the contact's talk page from the main screen. */
    private ContactItem openTalkPage(String user, String name, boolean channel) throws Exception {
        app = JobRun.signIn(server, user);
        ContactItem[] found = new ContactItem[1];
        JobRun.waitFor("contact " + name, () -> (found[0] = channel ? app.getContactList().findChannel(name)
                : app.getContactList().findUser(name)) != null && found[0].getMembers() != null
                && !found[0].getMembers().isEmpty(), 30);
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

    /** J3: the group invite of bob's talk page opens the ad-hoc screen; with carol checked, its create sends both an invitation. */
    @Test
    public void groupInviteCreatesAdhocGroup() throws Exception {
        JobRun.Peer bob = new JobRun.Peer(server, "bob");
        JobRun.Peer carol = new JobRun.Peer(server, "carol");
        openTalkPage("alice", "bob", false);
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

    /** J3: rename on bob's talk page: the new name is bob's shown name and alice's name for him on the server. */
    @Test
    public void renameNamesContact() throws Exception {
        new JobRun.Peer(server, "bob");
        ContactItem bob = openTalkPage("alice", "bob", false);
        action(R.id.details_menu_rename);
        rename(bob, "Bobby");
    }
}
