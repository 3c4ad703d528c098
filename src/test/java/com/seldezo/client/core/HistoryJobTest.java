package com.seldezo.client.core;

import app.contacts.ContactItem;
import app.history.HistoryItem;
import app.history.MessageHistory;



import com.seldezo.ui.JobRun;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServer;

/** A received text is saved in the signed-in user's history (SqliteHistoryStore) and loaded again after a restart. */
@RunWith(RobolectricTestRunner.class)
public class HistoryJobTest {
    private StubServer server;

    @After
    public void stopServer() {
        server.close();
    }

    private static boolean holds(MessageHistory history, ContactItem contact, String text) {
        // isLoaded() tells that the history is not available (stopped or not opened); the snapshot is
        // ready once the stored items are in.
        app.history.Snapshot snapshot = history.isLoaded() ? null : history.takeSnapshot(contact, 0, 100, -1, null);
        if (snapshot == null || !snapshot.isReady()) {
            return false;
        }
        for (Object o : snapshot.getItem()) {
            HistoryItem item = (HistoryItem) o;
            if ((item.getText() + item.getDescription() + item.getDisplayName()).contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void receivedTextIsSavedAndLoadedAgain() throws Exception {
        server = StubServer.start(0);
        JobRun.Peer bob = new JobRun.Peer(server, "bob");
        ClientSession alice = JobRun.signIn(server, "alice");
        JobRun.waitFor("contact bob", () -> alice.getContactList().findUser("bob") != null, 30);
        ContactItem contact = alice.getContactList().findUser("bob");
        bob.send("{\"command\":\"text_message\",\"message\":\"Keep this\",\"id\":1,\"to\":\"alice\",\"uid\":\"u9\",\"sts\":"
                + System.currentTimeMillis() / 1000 + "}", "alice");
        MessageHistory saved = alice.messageStore;
        JobRun.waitFor("text in history", () -> holds(saved, contact, "Keep this"), 30);
        JobRun.idle(2000); // the history writes the item to its store on its own thread; stop() drops what is still queued
        saved.stop();

        // The history as the session opens it at sign-in, read back from its store.
        HistoryLoader loaded = new HistoryLoader(alice, null, MessageHistory.dataFolder(),
                MessageHistory.prefixFor(alice.getUsername(), alice.getAccount().getNetworkUrl()), false, true, false, null, alice.getUsername(), alice.getDomain());
        new app.history.HistoryLoader(loaded, "History again", alice.getAccountManager().getConnectionChanges(), null).start();
        JobRun.waitFor("text loaded from the store", () -> holds(loaded, contact, "Keep this"), 30);
    }
}
