package com.seldezo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.seldezo.client.core.ClientSession;
import com.seldezo.client.core.events.ContactRequest;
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
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StubServer;

/** dave (no contact of alice's) adds alice: his request shows in alice's contact requests, and her accept adds him. */
@RunWith(RobolectricTestRunner.class)
public class ContactRequestJobTest {
    private StubServer server;
    private ClientSession alice;

    @Before
    public void start() throws Exception {
        // The public network (servers.config: the stand-in on its default ports): a work network's
        // accounts take no contact requests (StatusUpdateTask).
        server = StubServer.start(28225, 28280);
    }

    @After
    public void stop() throws Exception {
        JobRun.stop(server);
    }

    /** alice signs in; dave adds her. */
    private JobRun.Peer signInAndRequest() throws Exception {
        JobRun.waitFor("start-up chain", ((Seldezo) RuntimeEnvironment.getApplication())::isInitialized, 30);
        alice = AppServices.getClient();
        alice.post(() -> alice.signIn("", "alice", StringCompare.encode("alice-pass"), false, false, false, null, null, null, null));
        JobRun.waitFor("sign-in of alice", alice::isSignedIn, 60);
        JobRun.Peer dave = new JobRun.Peer(server, "dave");
        dave.send("{\"command\":\"add_contact\",\"name\":\"alice\"}", null);
        return dave;
    }

    /** The contact requests screen, as the contact list's request row opens it (App.showNotifications), and dave's request's menu. */
    private ListView requestMenu() throws Exception {
        NotificationsActivity screen = Robolectric.buildActivity(NotificationsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NotificationsActivity.class).putExtra("type", 1)).setup().get();
        ListView list = screen.getListView();
        JobRun.waitFor("dave's request listed", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1, 30);
        ContactRequestRowView row = (ContactRequestRowView) list.getAdapter().getItem(0);
        assertEquals("dave", ((ContactRequest) row.getEvent()).getName());
        // A press on the request opens its menu.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, list.getAdapter().getItemId(0));
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    }

    @Test
    public void incomingRequestListedAndAccepted() throws Exception {
        JobRun.Peer dave = signInAndRequest();

        // The request's menu: its first item accepts.
        ListView menu = requestMenu();
        ListAdapter items = menu.getAdapter();
        menu.performItemClick(items.getView(0, null, menu), 0, items.getItemId(0));

        JobRun.waitFor("dave in alice's contacts", () -> alice.getContactList().findUser("dave") != null, 30);
        assertEquals("alice", dave.await("contact_request", "alice").optString("username"));
    }

    /** alice declines dave's request: the server drops her from dave's contacts, and his later requests are ignored. */
    @Test
    public void incomingRequestDeclined() throws Exception {
        JobRun.Peer dave = signInAndRequest();
        ListView menu = requestMenu();
        ListAdapter items = menu.getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            View v = items.getView(i, null, menu);
            if ("Decline".contentEquals(((TextView) v.findViewById(R.id.name_text)).getText())) {
                menu.performItemClick(v, i, items.getItemId(i));
            }
        }
        JobRun.waitFor("dave's request declined on the server", () -> !server.getContactList("dave").toString().contains("alice"), 30);
        assertTrue(alice.getContactList().isHidden("dave"));
    }
}
