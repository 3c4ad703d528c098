package com.seldezo.client.core.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/** A channel's dispatch call list: which call is active, updates, finishing, and the changed placeholder. */
public class CallListTest {
    private static CallList twoCalls() {
        CallList list = new CallList(new java.util.ArrayList<>());
        list.replaceCalls(Arrays.asList(
                new DispatchCall(1, CallStatus.PENDING, "alice", ""),
                new DispatchCall(2, CallStatus.PENDING, "bob", "")));
        return list;
    }

    @Test
    public void onlyTheActiveCallFinishesAndItEmptiesTheList() {
        CallList list = twoCalls();
        list.setActiveCallId(2);
        assertEquals("bob", list.getActiveCall().getUser());
        assertFalse(list.finishCall(1));
        assertEquals(2, list.size());
        assertTrue(list.finishCall(2));
        assertEquals(0, list.size());
        assertEquals(-1L, list.getActiveCallId());
        assertNull(list.getActiveCall());
    }

    @Test
    public void updatesReplaceKnownCallsAndChangedShowsABroadcastOnce() {
        CallList list = twoCalls();
        list.updateCall(new DispatchCall(1, CallStatus.ACTIVE, "alice", "dispatch"));
        list.updateCall(new DispatchCall(9, CallStatus.ACTIVE, "carol", "dispatch"));
        assertEquals(2, list.size());
        assertEquals(CallStatus.ACTIVE, list.get(0).getStatus());
        list.markChanged();
        assertEquals(CallStatus.BROADCAST, list.getActiveCall().getStatus());
        assertTrue(list.consumeChanged());
        assertFalse(list.consumeChanged());
        assertNull(list.getActiveCall());
    }
}
