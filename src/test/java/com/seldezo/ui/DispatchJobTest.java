package com.seldezo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import app.contacts.Channel;

import com.seldezo.client.core.ClientSession;
import com.seldezo.client.core.dispatch.DispatchCall;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServer;

/** The dispatch channel's call list (what the banner's DispatchStatusPresenter shows). */
@RunWith(RobolectricTestRunner.class)
public class DispatchJobTest {
    private StubServer server;
    private ClientSession alice;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
    }

    @After
    public void stopServer() throws Exception {
        JobRun.stop(server);
    }

    /**
     * bob talks on the dispatch channel: alice's call list for that channel holds bob's call as its active call;
     * a dispatcher takes it (active, with its dispatcher), then it ends (ended, then the list is empty).
     */
    @Test
    public void talkOnDispatchChannelListsCall() throws Exception {
        alice = JobRun.signIn(server, "alice");
        Channel dispatch = dispatchChannel();
        JobRun.idle(2000); // the sign-in's reload of the calls (event 158, get_calls) is answered first: a later answer is older than the call
        JobRun.Peer bob = new JobRun.Peer(server, "bob");
        talk(bob);
        JobRun.waitFor("bob's call", () -> dispatch.getDispatchInfo().getActiveCall() != null, 30);
        DispatchCall call = dispatch.getDispatchInfo().getActiveCall();
        assertEquals("bob", call.getUser());
        assertEquals("PENDING", call.getStatus().name());
        assertEquals(1, dispatch.getDispatchInfo().size());

        server.takeCall("Dispatch", "carol");
        JobRun.waitFor("call taken", () -> "ACTIVE".equals(dispatch.getDispatchInfo().getActiveCall().getStatus().name()), 30);
        assertEquals("carol", dispatch.getDispatchInfo().getActiveCall().getDispatcher());
        server.endCall("Dispatch", "ended");
        JobRun.waitFor("call ended", () -> "ENDED".equals(dispatch.getDispatchInfo().getActiveCall().getStatus().name()), 30);
        JobRun.waitFor("ended call cleared", () -> dispatch.getDispatchInfo().isEmpty(), 30);
    }

    /** A call opened before alice signs in is listed, and stays so after the sign-in reloads the calls (event 158, get_calls). */
    @Test
    public void callOpenedBeforeSignInStaysListed() throws Exception {
        JobRun.Peer bob = new JobRun.Peer(server, "bob");
        talk(bob);
        bob.await(j -> j.has("call_id"));
        alice = JobRun.signIn(server, "alice");
        Channel dispatch = dispatchChannel();
        JobRun.waitFor("bob's call", () -> dispatch.getDispatchInfo().getActiveCall() != null, 30);
        JobRun.idle(3000);
        assertNotNull("bob's call after the reload", dispatch.getDispatchInfo().getActiveCall());
    }

    private Channel dispatchChannel() throws InterruptedException {
        Channel[] dispatch = new Channel[1];
        JobRun.waitFor("dispatch channel", () -> (dispatch[0] = alice.getContactList().findChannel("Dispatch")) != null
                && dispatch[0].getDispatchInfo() != null && dispatch[0].getMembers() != null && !dispatch[0].getMembers().isEmpty(), 30);
        return dispatch[0];
    }

    /** bob talks on the dispatch channel, which opens a call. */
    private static void talk(JobRun.Peer bob) {
        bob.send("{\"command\":\"message\",\"message_id\":\"9\",\"to\":\"Dispatch\",\"codec\":\"speex\",\"duration\":100}", "Dispatch");
    }
}
