package com.seldezo.ui;

import static org.junit.Assert.assertEquals;

import androidx.appcompat.app.AlertDialog;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.seldezo.client.core.ClientSession;
import com.seldezo.client.core.events.ContactRequest;
import com.seldezo.platform.AppServices;

import lib.core.util.StringCompare;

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

    @Before
    public void start() throws Exception {
        // The public network (servers.config: the stand-in on its default ports): a work network's
        // accounts take no contact requests (StatusUpdateTask).
        server = StubServer.start(28225, 28280);
    }

    @After
    public void stop() {
        server.close();
    }

    @Test
    public void incomingRequestListedAndAccepted() throws Exception {
        JobRun.waitFor("start-up chain", ((Seldezo) RuntimeEnvironment.getApplication())::isInitialized, 30);
        ClientSession alice = AppServices.getClient();
        alice.post(() -> alice.signIn("", "alice", StringCompare.encode("alice-pass"), false, false, false, null, null, null, null));
        JobRun.waitFor("sign-in of alice", alice::isSignedIn, 60);
        JobRun.Peer dave = new JobRun.Peer(server, "dave");
        dave.send("{\"command\":\"add_contact\",\"name\":\"alice\"}", null);

        // The contact requests screen, as the contact list's request row opens it (App.showNotifications).
        NotificationsActivity screen = Robolectric.buildActivity(NotificationsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NotificationsActivity.class).putExtra("type", 1)).setup().get();
        ListView list = screen.getListView();
        JobRun.waitFor("dave's request listed", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1, 30);
        ContactRequestRowView row = (ContactRequestRowView) list.getAdapter().getItem(0);
        assertEquals("dave", ((ContactRequest) row.getEvent()).getName());

        // A press on the request opens its menu; its first item accepts.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, list.getAdapter().getItemId(0));
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        ListAdapter items = menu.getAdapter();
        menu.performItemClick(items.getView(0, null, menu), 0, items.getItemId(0));

        JobRun.waitFor("dave in alice's contacts", () -> alice.getContactList().findUser("dave") != null, 30);
        assertEquals("alice", dave.await("contact_request", "alice").optString("username"));
    }
}
