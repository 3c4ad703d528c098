package com.seldezo.client.core;

import android.os.SystemClock;

import java.util.HashSet;
import java.util.Set;

/**
 * Quiet time for notifications: while a silence is active, notifications from the contacts it
 * covers are held back (an empty silence covers every contact).
 */
public class SilenceController {

    /** One silence: the contacts it covers (by name) and when it ends. */
    public static class Silence {
        private final Set<String> names;
        private final long endsAt;

        Silence(Set<String> names, long endsAt) {
            this.names = names;
            this.endsAt = endsAt;
        }

        /** True when contact is covered: listed by name, or the silence lists nobody. */
        public boolean contains(Object contact) {
            if (names.isEmpty()) {
                return true;
            }
            String name = contact instanceof app.contacts.ContactItem ? ((app.contacts.ContactItem) contact).getName()
                    : contact instanceof app.contacts.Contact ? ((app.contacts.Contact) contact).getName()
                    : String.valueOf(contact);
            return names.contains(name);
        }

        public boolean isActive() {
            return SystemClock.elapsedRealtime() < endsAt;
        }

        /** Milliseconds until the silence ends (0 once over). */
        public long getRemaining() {
            return Math.max(0, endsAt - SystemClock.elapsedRealtime());
        }
    }

    private final ClientSession session;
    private volatile Silence current;

    public SilenceController(ClientSession session) {
        this.session = session;
    }

    /** The silence in force, or null when none is (an ended one is dropped). */
    public Silence getCurrent() {
        Silence s = current;
        if (s != null && !s.isActive()) {
            current = null;
            return null;
        }
        return s;
    }

    /** Silences the named contacts (all contacts for none) for durationMillis. */
    public void silence(Iterable<String> contactNames, long durationMillis) {
        Set<String> names = new HashSet<>();
        if (contactNames != null) {
            for (String n : contactNames) {
                names.add(n);
            }
        }
        current = new Silence(names, SystemClock.elapsedRealtime() + durationMillis);
        session.onEvent(new com.seldezo.client.core.events.Event(35));
    }

    /** Ends the silence at once. */
    public void clear() {
        current = null;
        session.onEvent(new com.seldezo.client.core.events.Event(35));
    }
}
