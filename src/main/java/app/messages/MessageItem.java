package app.messages;

import com.seldezo.platform.SortComparator;

/**
 * An outgoing message queued on a contact (app.contacts.Contact keeps its outgoing, pending,
 * queued and deferred lists of these). The lists stay sorted by comparator(), which their
 * sorted insert, remove and find calls rely on; items taken off the queue are sent in
 * sortComparator() order.
 */
public class MessageItem {
    private final String id;
    private final int type;
    private final int flags;
    private final long time;
    private final boolean countable;
    private boolean needsAck;
    private boolean marked;

    /**
     * @param type the message kind, compared with Contact.removeQueuedOfType/hasEnoughOfType
     * @param flags bits a contact's suppress flags can hold back (see Contact.takeQueuedItems)
     * @param countable whether the item counts toward a per-kind queue limit
     */
    public MessageItem(String id, int type, int flags, long time, boolean countable) {
        this.id = id;
        this.type = type;
        this.flags = flags;
        this.time = time;
        this.countable = countable;
    }

    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public int getFlags() {
        return flags;
    }

    public long getTime() {
        return time;
    }

    public boolean isCountable() {
        return countable;
    }

    /** Set while the item waits for the server's acknowledgement (it is then also pending). */
    public boolean needsAck() {
        return needsAck;
    }

    public void setNeedsAck(boolean value) {
        needsAck = value;
    }

    /** Set once the item entered a pending list, so it never enters one twice. */
    public boolean isMarked() {
        return marked;
    }

    public void setMarked(boolean value) {
        marked = value;
    }

    private static final SortComparator ID_ORDER = new SortComparator() {
        @Override
        public int compare(Object lhs, Object rhs) {
            String a = (lhs instanceof MessageItem) ? ((MessageItem) lhs).id : (String) lhs;
            String b = (rhs instanceof MessageItem) ? ((MessageItem) rhs).id : (String) rhs;
            if (a == null) {
                return (b == null) ? 0 : -1;
            }
            return (b == null) ? 1 : a.compareTo(b);
        }
    };

    private static final SortComparator SEND_ORDER = new SortComparator() {
        @Override
        public int compare(Object lhs, Object rhs) {
            MessageItem a = (MessageItem) lhs;
            MessageItem b = (MessageItem) rhs;
            if (a.time != b.time) {
                return (a.time < b.time) ? -1 : 1;
            }
            return ID_ORDER.compare(a, b);
        }
    };

    /** Keeps the queues sorted by id; an id string can stand for an item in lookups. */
    public static SortComparator comparator() {
        return ID_ORDER;
    }

    /** The order in which taken items are sent: oldest first, then by id. */
    public static SortComparator sortComparator() {
        return SEND_ORDER;
    }
}
