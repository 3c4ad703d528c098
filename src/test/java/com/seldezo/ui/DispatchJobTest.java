package com.seldezo.ui;

import static org.junit.Assert.assertEquals;

import app.contacts.Channel;

import com.seldezo.client.core.ClientSession;
import com.seldezo.client.core.dispatch.DispatchCall;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServer;

/** J25: the dispatch channel's call list (what the banner's DispatchStatusPresenter shows). */
@RunWith(RobolectricTestRunner.class)
public class DispatchJobTest {
    private StubServer server;
    private ClientSession alice;

    @Before
    public void signIn() throws Exception {
        server = StubServer.start(0);
        alice = JobRun.signIn(server, "alice");
    }

    @After
    public void stopServer() {
        server.close();
    }

    /** bob talks on the dispatch channel: alice's call list for that channel holds bob's call as its active call. */
    @Test
    public void talkOnDispatchChannelListsCall() throws Exception {
        Channel[] dispatch = new Channel[1];
        JobRun.waitFor("dispatch channel", () -> (dispatch[0] = (Channel) alice.getContactList().findChannel("Dispatch")) != null
                && dispatch[0].getDispatchInfo() != null && dispatch[0].getMembers() != null && !dispatch[0].getMembers().isEmpty(), 30);
        JobRun.Peer bob = new JobRun.Peer(server, "bob");
        bob.send("{\"command\":\"message\",\"message_id\":\"9\",\"to\":\"Dispatch\",\"codec\":\"speex\",\"duration\":100}", "Dispatch");
        JobRun.waitFor("bob's call", () -> dispatch[0].getDispatchInfo().getActiveCall() != null, 30);
        DispatchCall call = dispatch[0].getDispatchInfo().getActiveCall();
        assertEquals("bob", call.getUser());
        assertEquals("PENDING", call.getStatus().name());
        assertEquals(1, dispatch[0].getDispatchInfo().size());
    }
}
