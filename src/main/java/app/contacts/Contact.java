/*
 * Holds the shared state of one contact-list entry (a user, channel, group or ad hoc conversation,
 * as fromJson builds them) and the bookkeeping for messages in flight to it. Four item lists
 * (outgoing, pending, queued and deferred) are guarded by this object's monitor, are created
 * lazily and are often set back to null when emptied. Each insert into or removal from the
 * outgoing list is mirrored by adding or removing one AckStatus in ackHistory, so
 * getAggregateStatus follows it. Notifier calls and ResultCallback results are made after the
 * item-list lock is released. A single pendingState records an in-progress change: the begin
 * methods apply the new value at once, and the finish methods either keep it or roll it back.
 */
package app.contacts;

import app.sortkeys.AudioSink;
import com.seldezo.platform.ObjectList;
import app.lifecycle2.ResultCallback;
import lib.core.util.StringCompare;
import app.history.History;
import app.messages.MessageItem;
import app.model.AckStatus;
import app.model.ContactItem;
import app.model.ContactWatcher;
import app.model.MembersListener;
import app.model.Names;
import app.model.markers.HistoryPosition;
import app.util.ListNotifier;
import app.util.LogTags;

import com.seldezo.client.core.extras.ExtraItem;
import com.seldezo.core.Member;
import app.util.BufferPool;
import com.seldezo.platform.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a contact.
 */
public abstract class Contact extends BaseTimed implements ContactItem {
    public static final int DEFAULT_FLAGS = 0;

    /**
     * Entry type. buildId and fromJson map 1 to channel, 3 to group and 4 to ad hoc, and fromJson
     * maps 0 to User. setStatus also uses it to pick the valid status range.
     */
    protected int type;
    /**
     * Bitmask read by the isFlag*, isBlocked, isIdle and hasFlagEight tests. setFlags also
     * rebuilds messageTypes from it, so a direct assignment leaves messageTypes stale unless they
     * are copied as well, as copyTo does.
     */
    protected long flags;
    /**
     * Suppression bits set by the mark* methods and tested by the isNot* methods. takeQueuedItems
     * uses the whole mask to hold back queued items that carry any of these bits.
     */
    protected int suppressFlags;

    /**
     * One in-progress change. kind says which change it is: 1 and 2 carry nothing, 3 is rename, 4
     * hidden, 5 muted and 6 locked. payload holds the value to restore if the change fails. kind 0
     * means the record is spent, after clear or applyTo.
     */
    protected static class State {
        private int kind;
        private String payload;

        /**
         * Saves the channel's current hidden flag, then applies the requested one immediately. The
         * saved flag is kept only as a null or non-null payload, which applyTo turns back into
         * false or true.
         */
        public static State newHiddenChangeState(Channel channel, boolean hidden) {
            State state = new State();
            state.kind = 4;
            state.payload = channel.isHidden() ? "" : null; // see applyTo()
            channel.setHidden(hidden);
            return state;
        }

        /**
         * Same save-then-apply pattern as the hidden change, for the muted field.
         */
        public static State newMutedChangeState(Channel channel, boolean muted) {
            State state = new State();
            state.kind = 5;
            state.payload = channel.muted ? "" : null; // see applyTo()
            channel.muted = muted;
            return state;
        }

        /**
         * Same save-then-apply pattern, for the locked field.
         */
        public static State newLockedChangeState(Channel channel, boolean locked) {
            State state = new State();
            state.kind = 6;
            state.payload = channel.locked ? "" : null; // see applyTo()
            channel.locked = locked;
            return state;
        }

        /**
         * Saves the current conversation name, which may be null, and sets the new one through
         * setConversationName, so an empty new name is stored as null.
         */
        public static State newRenameState(Contact item, String conversationName) {
            State state = new State();
            state.kind = 3;
            state.payload = item.conversationName;
            item.setConversationName(conversationName);
            return state;
        }

        /**
         * Kind 1 carries no payload. isState1 tests for it, and it blocks canJoin.
         */
        public static State newStateOne() {
            State state = new State();
            state.kind = 1;
            return state;
        }

        /**
         * Kind 2 makes isStatePending true, which blocks canEdit and canLeave and makes getStatus
         * report 0.
         */
        public static State newStateTwo() {
            State state = new State();
            state.kind = 2;
            return state;
        }

        /**
         * Used on success. finishState has already detached this record from the contact, so only
         * the saved value is discarded.
         */
        public void clear() {
            this.kind = 0;
            this.payload = null;
        }

        public int getKind() {
            return this.kind;
        }

        /**
         * Rolls a failed change back onto item. Kinds 4 to 6 act only on a Channel and restore
         * true when payload is non-null and false when it is null. Kinds 1 and 2 restore nothing.
         * Example: muting an unmuted channel saves a null payload, so a failed mute sets muted
         * back to false.
         */
        public void applyTo(Contact item) {
            switch (this.kind) {
                case 3: {
                    item.setConversationName(this.payload);
                    break;
                }
                case 4: {
                    if (item instanceof Channel) {
                        Channel channel = (Channel)item;
                        channel.setHidden(this.payload != null);
                    }
                    break;
                }
                case 5: {
                    if (item instanceof Channel) {
                        Channel channel = (Channel)item;
                        channel.muted = this.payload != null;
                    }
                    break;
                }
                case 6: {
                    if (item instanceof Channel) {
                        Channel channel = (Channel)item;
                        channel.locked = this.payload != null;
                    }
                    break;
                }
            }
            // Marks the record spent for every kind, so a second applyTo falls through the switch
            // and does nothing.
            this.kind = 0;
            this.payload = null;
        }

        /**
         * This method and isNotPending are both false only for kind 2. canEdit and canLeave rely
         * on them.
         */
        public boolean isAllowed() {
            return this.kind != 2;
        }

        public boolean isNotPending() {
            return this.kind != 2;
        }

        /**
         * False only for kind 1; canJoin reads it.
         */
        public boolean isNotStarted() {
            return this.kind != 1;
        }
    }

    /**
     * Option bits set by setOptions and carried over by copyTo and copyStatusTo. hasOption200
     * tests one of them.
     */
    protected long options;
    /**
     * Timestamps taken from LogTags.now() by touchInbound and touchOutbound. needsRefresh compares
     * them.
     */
    protected long lastInbound;
    protected long lastOutbound;
    /**
     * Position of the last read entry, kept in step with timeline by updateReadMarker. 0 means
     * nothing recorded, and isReadCurrent treats 1 as always current.
     */
    protected long readMarker;
    /**
     * Built lazily by getId from name and type. setName and reset null it so that the next getId
     * rebuilds it.
     */
    protected String cachedId;
    protected String name;
    protected String conversationName;
    /**
     * Sorted by Member.comparator when set. It is null rather than empty when there are no
     * members, which hasMembers relies on.
     */
    protected List<Member> members;
    protected Member owner;
    /**
     * Items awaiting confirmation, kept ordered by MessageItem.comparator through BufferPool. It
     * is guarded by this object's monitor and is null until first use. Each successful insert adds
     * one AckStatus(1, null) to ackHistory, and each removal takes one out.
     */
    protected ObjectList outgoingItems;
    /**
     * Items that were enqueued with shake set and then marked. Changes here are reported through
     * notifier, while outgoing-list changes go to secondaryNotifier.
     */
    protected ObjectList pendingItems;
    /**
     * Items held back for later. takeQueuedItems hands them out, filtered by suppressFlags.
     */
    private ObjectList queuedItems;
    /**
     * Searched by containsDeferred and containsItemE. resetDeferred empties it but keeps the list
     * object.
     */
    private ObjectList deferredItems;
    /**
     * Derived from flags in setFlags. It is final, so copies clear and refill it instead of
     * replacing it.
     */
    private final List<MessageType> messageTypes = new ArrayList<MessageType>();
    /**
     * Guarded by its own monitor, separate from the item lists. aggregateStatus is recomputed from
     * it after every change.
     */
    private final List<AckStatus> ackHistory = new ArrayList<AckStatus>();
    private AckStatus aggregateStatus = AckStatus.NONE;
    /**
     * Callback sets, each guarded by its own monitor. An entry whose isFinished returns true after
     * a callback is dropped.
     */
    private final Set<ContactWatcher> watchers = new HashSet<ContactWatcher>();
    private final Set<MembersListener> listeners = new HashSet<MembersListener>();
    protected ListNotifier notifier;
    protected ListNotifier secondaryNotifier;
    protected History timeline;
    /**
     * At most one change in progress. Every begin method refuses while this is non-null, and
     * finishState clears it only when the expected kind matches.
     */
    protected State pendingState;
    /**
     * Presence code, named by statusName and range-checked by setStatus according to type.
     */
    protected int presenceStatus = 0;
    protected int flags2;
    protected int unreadCount;
    protected int mask;
    protected int priority;
    protected int tag;
    protected int activity;
    /**
     * setStatus drops it whenever the resulting status is 0.
     */
    protected AudioSink audioSink;
    protected boolean starred;

    protected boolean hidden = false;
    protected boolean visible = true;
    protected boolean selected = false;

    /**
     * The timeline is created last through createTimeline. The other assignments repeat the field
     * defaults.
     */
    public Contact(int type) {
        priority = 0;
        activity = 0;
        this.type = type;
        presenceStatus = 0;
        visible = true;
        selected = false;
        hidden = false;
        timeline = createTimeline();
    }

    /**
     * Package-private factory that a subclass can override. An override runs inside this
     * constructor, before the subclass's own field initializers have run.
     */
    History createTimeline() { return new History(); }

    public abstract String getDescription();

    // Members of the list entries (ContactItem) that screens call on a Contact.
    public abstract boolean isEnabled();

    public abstract boolean isPinned();

    public abstract boolean setOnline(boolean online);

    public abstract boolean isAuthorized();

    public abstract boolean isSilent();

    public abstract boolean isDirectOnly();

    public abstract int getImagesMode();

    public abstract boolean matchesFilter(String filter, app.collections.FlagHolder hidden);

    /**
     * Caches the id on first call. equals and hashCode go through this method, so a setName that
     * changes the name also changes both.
     */
    @Override
    public String getId() {
        if (cachedId == null) {
            cachedId = buildId(name, type);
        }
        return cachedId;
    }

    /**
     * Prefixes the prepared name with a per-type tag and then normalizes the whole string, so a
     * channel and a user with the same name get different ids. Type 0 and any unlisted type get no
     * prefix.
     */
    public static String buildId(String name, int type) {
        StringBuilder builder = new StringBuilder();
        switch (type) {
            case 1:
                builder.append("channel\\");
                break;
            case 3:
                builder.append("group\\");
                break;
            case 4:
                builder.append("adhoc\\");
                break;
        }
        builder.append(TextUtils.prepareName(name));
        return StringCompare.normalize(builder.toString());
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getName2() {
        return name;
    }

    /**
     * Clearing cachedId makes the next getId reflect the new name.
     */
    public void setName(String name) {
        this.name = name;
        cachedId = null;
    }

    @Override
    public String getConversationName() {
        return conversationName;
    }

    @Override
    public void setConversationName(String name) {
        // Null and empty names are both stored as null.
        conversationName = (name != null) && (name.length() != 0) ? name : null;
    }

    /**
     * Falls back from the conversation name to the name, and then to an empty string, so it never
     * returns null.
     */
    @Override
    public String getDisplayName() {
        String s = conversationName;
        if (!TextUtils.isEmpty(s))
            return s;
        s = name;
        if (s != null)
            return s;
        return "";
    }

    /**
     * True only when presence is 0 and no flag bit is set. isIdle, hasFlagEight and
     * getActivityLevel give such an entry special answers.
     */
    public boolean isEmptyState() {
        return (presenceStatus == 0) && (flags == 0L);
    }

    /** Whether the contact can be added to an ad hoc conversation; users tell it with their status. */
    public boolean supportsAdhoc() {
        return false;
    }

    @Override
    public boolean isNamed(String name) {
        return Names.equal(this.name, name);
    }

    /**
     * Returns true only when the value actually changed.
     */
    @Override
    public boolean setVisible(boolean visible) {
        boolean changed = this.visible != visible;
        this.visible = visible;
        return changed;
    }

    @Override
    public boolean isHidden() {
        return hidden;
    }

    @Override
    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public History getTimeline() {
        return timeline;
    }

    @Override
    public boolean isEditable() {
        return false;
    }

    /**
     * With no pending change an entry is always editable. With one, only kind 2 blocks it.
     */
    public boolean canEdit() {
        State state = pendingState;
        return (state == null) || state.isAllowed();
    }

    public boolean canLeave() {
        State state = pendingState;
        return (state == null) || state.isNotPending();
    }

    /**
     * Blocked only while a kind 1 change is pending.
     */
    public boolean canJoin() {
        State state = pendingState;
        return (state == null) || state.isNotStarted();
    }

    // with no suppress flags or in a busy state all queued items are taken
    public ObjectList takeQueuedItems() {
        ObjectList result = null;
        // suppressFlags is read once, before the lock is taken. When the mask is non-zero and the
        // entry is not busy, only items whose flags share no bit with the mask are removed and
        // returned. Example: with mask 2 and items flagged 0, 2 and 3, only the item flagged 0 is
        // taken.
        int flags = suppressFlags;
        synchronized (this) {
            if ((flags == 0) || isBusyState()) {
                result = queuedItems;
                queuedItems = null;
            } else if (queuedItems != null) {
                // Walks backwards so that each remove leaves the indices still to be visited
                // unchanged.
                for (int i = queuedItems.size() - 1; i >= 0; i--) {
                    final MessageItem entry = (MessageItem) queuedItems.get(i);
                    if ((entry.getFlags() & flags) == 0) {
                        queuedItems.remove(i);
                        if (result == null)
                            result = new ObjectList();
                        result.add(entry);
                    }
                }
                // An emptied list goes back to null, the same form used before first use.
                if (queuedItems.empty()) {
                    queuedItems = null;
                }
            }
        }
        // The result is null when nothing qualifies. Otherwise the detached list is sorted outside
        // the lock, so the backward collection order does not reach callers.
        if (result != null) {
            result.sort(MessageItem.sortComparator());
        }
        return result;
    }

    /**
     * Drops every queued item of the given type, walking backwards for the same index reason as
     * takeQueuedItems. An emptied list is left in place rather than set to null.
     */
    public void removeQueuedOfType(int type) {
        synchronized (this) {
            if (queuedItems == null)
                return;
            for (int i = queuedItems.size() - 1; i >= 0; i--) {
                final MessageItem entry = (MessageItem) queuedItems.get(i);
                if (entry.getType() == type) {
                    queuedItems.remove(i);
                }
            }
        }
    }
    
    /**
     * Counts down count for each countable queued item of the type and stops once it reaches 0. It
     * returns true only if fewer than count such items were found. Example: count 2 with three
     * matches stops after two and returns false; with one match it returns true. A count of 0 or
     * less returns false at once.
     */
    public boolean hasEnoughOfType(int type, int count) {
        synchronized (this) {
            if (queuedItems != null) {
                for (int i = 0; (i < queuedItems.size()) && (count > 0); i++) {
                    final MessageItem entry = (MessageItem) queuedItems.get(i);
                    if ((type == entry.getType()) && entry.isCountable())
                        count--;
                }
            }
        }
        return count > 0;
    }

    /**
     * Returns false when there is nothing to clear. The list is emptied but kept.
     */
    public synchronized boolean resetDeferred() {
        if ((deferredItems == null) || deferredItems.empty()) {
            return false;
        }
        deferredItems.reset();
        return true;
    }

    // returns true if the outgoing list has changed
    public boolean clearOutgoingQueue(ResultCallback op) {
        // Both lists are emptied under the lock, and the two flags record which ones held items.
        // Notifications and op run afterwards. op gets true only when pending items were
        // discarded. notifier reports pending-list changes and secondaryNotifier reports
        // outgoing-list changes.
        boolean listOk = false;
        boolean listShaken = false;
        synchronized (this) {
            // discard all outgoing items
            if ((outgoingItems != null) && !outgoingItems.empty()) {
                listShaken = true;
                // One AckStatus is removed per outgoing item, matching the one added per insert in
                // enqueueNewItem. removeAck takes the ackHistory lock while this monitor is still
                // held.
                for (int i = 0; i < outgoingItems.size(); i++) {
                    removeAck(new AckStatus(1, null));
                }
                outgoingItems.reset();
            }

            // discard all pending items
            if ((pendingItems != null) && !pendingItems.empty()) {
                listOk = true;
                pendingItems.reset();
            }
        }

        if (listOk) {
            if (notifier != null) {
                notifier.onCleared();
            }
            if (op != null) {
                op.onResult(true);
            }
        }
        if (listShaken) {
            if (secondaryNotifier != null) {
                secondaryNotifier.onCleared();
            }
        }
        return listShaken;
    }
    
    // removes the item from the outgoing/pending lists
    // returns true if the item has been removed from the outgoing list
    public boolean addOutgoingItem(MessageItem item, ResultCallback op) {
        // Clears the item's ack request, then removes any item equal to it under
        // MessageItem.comparator from both the outgoing and the pending lists.
        item.setNeedsAck(false);
        boolean shaken = false;
        boolean pending = false;
        synchronized (this) {
            if ((outgoingItems != null) && !outgoingItems.empty() &&
               (BufferPool.remove(MessageItem.comparator(), outgoingItems, item) != null)) {
                   shaken = true;
            }
            if ((pendingItems != null) && !pendingItems.empty() &&
               (BufferPool.remove(MessageItem.comparator(), pendingItems, item) != null)) {
                   pending = true;
            }
        }
        // A pending removal is reported to op and notifier. An outgoing removal gives back one
        // AckStatus and is reported to secondaryNotifier.
        if (pending) {
            op.onResult(true);
            if (notifier != null) 
                notifier.onItemRemoved();
        }
        if (shaken) {
            removeAck(new AckStatus(1, null));
            if (secondaryNotifier != null) 
                secondaryNotifier.onItemRemoved();
        }
        return shaken;
    }

    // enqueues the item, marking it as acknowlegdable/pending if needed
    // returns true if the item has been added to the outgoing list
    public boolean enqueueNewItem(MessageItem item, ResultCallback op, boolean shake) {
        // create the lists if needed
        boolean listOk = false;
        // A null item changes nothing and returns false.
        boolean listShaken = false;
        if (item != null) {
            synchronized (this) {
                if (outgoingItems == null) {
                    outgoingItems = new ObjectList();
                }

                // put the item in synch/pending lists, according to the parameters
                item.setNeedsAck(shake);
                // Every non-null item goes into the outgoing list, with its ack request set from
                // shake. The insert result decides whether an AckStatus is added after the lock is
                // released.
                listShaken = BufferPool.insert(MessageItem.comparator(), outgoingItems, item);

                // Only shaken items that are not yet marked enter the pending list. Because the
                // item is marked first, enqueuing the same item twice adds it to pending only
                // once.
                if (shake && !item.isMarked()) {
                    item.setMarked(true);
                    if (pendingItems == null) {
                        pendingItems = new ObjectList();
                    }
                    listOk = BufferPool.insert(MessageItem.comparator(), pendingItems, item);
                }
            }
        }

        if (listOk) {
            if (op != null)
                op.onResult(true);
            if (notifier != null) {
                notifier.onItemAdded();
            }
        }
        if (listShaken) {
            addAck(new AckStatus(1, null));
            if (secondaryNotifier != null) {
                secondaryNotifier.onItemAdded();
            }
        }
        return listShaken;
    }

    public boolean isTransferable(ResultCallback op) {
        return false;
    }

    /**
     * Names are compared with Names.equal, the same rule isNamed uses.
     */
    public boolean matchesTypeAndName(int type, String name) {
        return (this.type == type) && (Names.equal(this.name, name));
    }

    @Override
    public boolean matches(ContactItem other) {
        // Checks identity first, then type and name. Ids are not compared, although getId is built
        // from the same two values.
        if (other == null)
            return false;
        if (other == this)
            return true;
        return matchesTypeAndName(other.getType(), other.getName());
    }

    /**
     * Returns whether the filter occurs in the conversation name or, failing that, in the name; a
     * null filter matches everything. op receives false when the filter is null, when it matched
     * the conversation name, or when there is no conversation name and name is non-null; in every
     * other case op receives true. Example: a conversation name that does not match and a name
     * that does match return true, and op gets true.
     */
    public boolean filterBy(String filter, ResultCallback op) {
        boolean isMatch;
        boolean isEcho;
        if (filter != null) {
            boolean noConversationName = true;
            if (!TextUtils.isEmpty(conversationName)) {
                noConversationName = false;
                if (StringCompare.indexOf(conversationName, filter) > -1) {
                    isMatch = true;
                    isEcho = true;
                } else {
                    isMatch = false;
                    isEcho = false;
                }
            } else {
                isMatch = false;
                isEcho = false;
            }
            if (!isMatch) {
                if (name != null) {
                    if (StringCompare.indexOf(name, filter) > -1) {
                        isMatch = true;
                    } else {
                        isMatch = false;
                    }
                    isEcho = noConversationName;
                }
            }
        } else {
            isMatch = true;
            isEcho = true;
        }
        if (op != null) {
            op.onResult(!isEcho);
        }
        return isMatch;
    }

    @Override
    public boolean isNotifiable() {
        return isFrozen();
    }

    @Override
    public boolean needsRefresh() {
        // True when inbound activity is newer than outbound, or when the latest of the two is
        // within 60 * 1000 of now. Example: inbound 100000, outbound 200000 and now 250000 give
        // 200000 + 60000 > 250000, so true.
        long startTime = LogTags.now();
        return (lastInbound > lastOutbound) || (Math.max(lastInbound, lastOutbound) + 60 * 1000 > startTime);
    }

    @Override
    public long getSortKey() {
        return 0;
    }

    @Override
    public void touchInbound() {
        lastInbound = LogTags.now();
    }

    @Override
    public void touchOutbound() {
        lastOutbound = LogTags.now();
    }

    @Override
    public long getLastInbound() {
        return lastInbound;
    }

    @Override
    public long getLastOutbound() {
        return lastOutbound;
    }

    @Override
    public int getStatus() {
        // Reports 0 while a kind 2 change is pending, whatever the stored presence is.
        return isStatePending() ? 0 : presenceStatus;
    }

    @Override
    public void setStatus(int status) {
        // Out-of-range codes become 0. Channel, group and ad hoc types accept 0 to 6, user type 0
        // accepts 0 to 5, and any other type stores the value unchecked. Example: setStatus(6) on
        // type 0 stores 0 and drops audioSink.
        switch (this.type) {
            case 1:
            case 4:
            case 3:
                presenceStatus = ((status < 0) || (status > 6)) ? 0 : status;
                break;

            case 0:
                presenceStatus = ((status < 0) || (status > 5)) ? 0 : status;
                break;

            default:
                presenceStatus = status;
        }
        if (presenceStatus == 0) {
            audioSink = null;
        }
    }

    // ////////////////////////////////////////////////////////////////////////
    // ContactItem
    // ////////////////////////////////////////////////////////////////////////

    @Override
    public boolean isExternal() {
        return false;
    }

    @Override
    public boolean isRestricted() {
        return false;
    }

    @Override
    public boolean isFlagOne() {
        return (flags & 1L) != 0;
    }

    @Override
    public boolean isFlagTwo() {
        return (flags & 2L) != 0;
    }

    @Override
    public boolean hasFlagEight(boolean inclUnknown) {
        // An entry in the empty state counts as having the bit.
        return ((isEmptyState()) || ((flags & 8L) != 0));
    }

    @Override
    public boolean isFlagFour() {
        return (flags & 4L) != 0;
    }

    @Override
    public void onDisplayed(boolean initial) {
    }

    @Override
    public boolean isIdle() {
        // Uses the same empty-state short-cut as hasFlagEight, applied to bit 0x200.
        return (isEmptyState()) || ((flags & 0x200L) != 0);
    }

    @Override
    public boolean isBusyState() {
        // Active with any code other than 1, so standby counts as active but not as busy. In this
        // state takeQueuedItems releases every queued item.
        return isStateActive() && presenceStatus != 1;
    }

    @Override
    public boolean isStateActive() {
        // Codes 1 to 5 count as active unless a kind 2 change is pending. Codes 0 and 6 never do.
        return !isStatePending() &&
                ((presenceStatus == 2) || (presenceStatus == 3) ||
                        (presenceStatus == 4) || (presenceStatus == 5) ||
                        (presenceStatus == 1));
    }

    @Override
    public boolean isStatePending() {
        return hasState(2);
    }

    public boolean isState1() {
        return hasState(1);
    }

    private boolean hasState(int kind) {
        // pendingState is read once into a local, so it cannot become null between the null check
        // and getKind.
        State state = pendingState;
        return (state != null) && (state.getKind() == kind);
    }

    @Override
    public boolean isChangingMuted() {
        return hasState(5);
    }

    @Override
    public boolean isChangingLocked() {
        return hasState(6);
    }

    @Override
    public boolean isRenaming() {
        return hasState(3);
    }

    @Override
    public boolean isChangingHidden() {
        return hasState(4);
    }

    @Override
    public boolean isFrozen() {
        return false;
    }

    @Override
    public boolean isRemovable() {
        return true;
    }

    @Override
    public HistoryPosition getTracker() {
        return timeline;
    }

    @Override
    public boolean isBlocked() {
        return (flags & 0x10L) != 0;
    }

    @Override
    public boolean isStarred() {
        return starred;
    }

    @Override
    public boolean setStarred(boolean starred) {
        // Returns true only on an actual change.
        if (this.starred != starred) {
            this.starred = starred;
            return true;
        }
        return false;
    }

    public boolean isTextOnly() {
        // True unless both message types are present. setFlags adds both together, and only when
        // bit 0x1000 is set.
        return !getMessageTypes().contains(MessageType.DIRECT_VOICE_MESSAGE) || !getMessageTypes().contains(MessageType.DIRECT_NON_VOICE_MESSAGE);
    }

    @Override
    public boolean isNotSilent() {
        // Each isNot* test reads one suppressFlags bit set by a mark* method: 1 by markSilent, 2
        // by markMuted, 4 by markArchived, 8 by markLocked, 0x10 by markHidden and 0x20 by
        // markFlagOne.
        return (suppressFlags & 1) == 0;
    }

    @Override
    public boolean isNotMuted() {
        return (suppressFlags & 2) == 0;
    }

    @Override
    public boolean isNotFlagged() {
        return (suppressFlags & 4) == 0;
    }

    @Override
    public boolean isNotFlagTwo() {
        return (suppressFlags & 0x20) == 0;
    }

    @Override
    public boolean isNotHidden() {
        return (suppressFlags & 0x10) == 0;
    }

    @Override
    public boolean isNotLocked() {
        return (suppressFlags & 8) == 0;
    }

    @Override
    public void markMuted() {
        suppressFlags |= 2;
    }

    @Override
    public void markHidden() {
        suppressFlags |= 0x10;
    }

    @Override
    public void markArchived() {
        suppressFlags |= 4;
    }

    @Override
    public void markLocked() {
        suppressFlags |= 8;
    }

    @Override
    public void markSilent() {
        suppressFlags |= 1;
    }

    @Override
    public void markFlagOne() {
        suppressFlags |= 0x20;
    }

    @Override
    public void clearFlags() {
        // Clears every suppression bit at once, so takeQueuedItems stops filtering.
        suppressFlags = 0;
    }

    @Override
    public abstract Contact clone();

    @Override
    public List<Member> getMembers() {
        // Returns a new list on every call, empty when there are no members, so callers can change
        // it without touching members.
        List<Member> list = new ArrayList<Member>();
        if (members != null) {
            list.addAll(members);
        }
        return list;
    }

    public boolean hasMembers() {
        return members != null;
    }

    @Override
    public void setMemberList(List<Member> value) {
        // Sorts the caller's list in place and keeps that same list object. Null and empty both
        // store null.
        if ((value == null) || value.isEmpty()) {
            members = null;
        } else {
            Collections.sort(value, Member.comparator());
            members = value;
        }
        // Listeners are called while the listeners lock is held. Finished ones are collected first
        // and removed after the loop, because removing from a HashSet during its iteration throws
        // ConcurrentModificationException.
        synchronized (listeners) {
            ArrayList<MembersListener> removeList = new ArrayList<MembersListener>();
            for (MembersListener listener: listeners) {
                listener.onMembersChanged(this);
                if (listener.isFinished()) {
                    removeList.add(listener);
                }
            }
            for (MembersListener listener: removeList) {
                listeners.remove(listener);
            }
        }
    }

    @Override
    public Member getOwnerMember() {
        return owner;
    }

    @Override
    public void setOwner(Member value) {
        owner = value;
    }

    @Override
    public Member getPrimaryOwner() {
        List<Member> list = members;
        // With exactly one member and presence 1, that member is returned. Otherwise the
        // explicitly set owner is returned, which may be null.
        if ((list != null) && (list.size() == 1)) {
            if (presenceStatus == 1) {
                return list.get(0);
            }
        }
        return owner;
    }

    // role 30 marks the member that is preferred
    @Override
    public Member findPrimaryMember() {
        // Falls back to the last member of the list, which setMemberList ordered by
        // Member.comparator. The result is null only when there are no members.
        Member admin = null;
        if (members != null) {
            for(Member member: members) {
                if (member.getRole() == 30) {
                    admin = member;
                    break;
                }
            }
        }
        if (admin == null) {
            if ((members != null) && (members.size() > 0)) {
                return members.get(members.size() - 1);
            }
        }
        return admin;
    }

    @Override
    public Member findOwnerMember() {
        // Same role search as findPrimaryMember but without the fallback, so it can return null
        // even when members are present.
        if (members != null) {
            for(Member member: members) {
                if (member.getRole() == 30) {
                    return member;
                }
            }
        }
        return null;
    }

    public boolean hasOption200() {
        return (options & 0x200L) != 0;
    }

    public boolean isLocal() {
        return false;
    }

    @Override
    public int getFlags2() {
        return flags2;
    }

    @Override
    public long getFlags() {
        return flags;
    }

    @Override
    public int getUnreadCount() {
        return unreadCount;
    }

    @Override
    public boolean shouldNotify() {
        // True when something is unread or bit 0x10000 of flags2 is clear.
        return (unreadCount > 0) || ((flags2 & 0x10000) == 0);
    }

    public void resetState(boolean isChanged) {
        // Always resets presence to 0, which also drops the audio sink. Only when isChanged is
        // false are the suppression bits and queued items dropped as well.
        setStatus(0);
        synchronized (this) {
            if (!isChanged) {
                suppressFlags = 0;
                queuedItems = null;
            }
        }
    }

    public void resetPresence() {
        // Clears the timeline and saves it under the current name, then forgets the read position.
        if (timeline != null) {
            timeline.reset();
            timeline.save(name);
        }
        readMarker = 0;
    }

    @Override
    public boolean applyReadMarker(HistoryPosition marker) {
        // A null marker is ignored here, while applyReadMarkerSilently passes null on, where it
        // resets readMarker to 0.
        if (marker == null) {
            return false;
        }
        return updateReadMarker(marker, true);
    }

    public boolean applyReadMarkerSilently(HistoryPosition marker) {
        return updateReadMarker(marker, false);
    }

    @Override
    public boolean isReadCurrent() {
        // Marker 1 always counts as current. Any other marker must equal a timeline position above
        // 1.
        if ((readMarker == 1) ||
                ((timeline != null) && (timeline.getPosition() > 1) && (readMarker == timeline.getPosition()))) {
            return true;
        }
        return false;
    }

    public long getReadMarker() {
        return readMarker;
    }

    public void setReadMarker(long readMarker) {
        this.readMarker = readMarker;
    }

    private boolean updateReadMarker(HistoryPosition tracker, boolean useMaxNotInc) {
        // With useMaxNotInc set, a position at or behind the stored marker is ignored. A position
        // above 1 updates the timeline and is stored. A position of 1 or less, or a null tracker,
        // overwrites readMarker and reports a change only if the old marker was at least 1.
        // Example: stored 5 and tracker 5 with useMaxNotInc leave everything unchanged; tracker 7
        // lets timeline.update decide the result and stores 7.
        boolean changed = true;
        if (timeline != null) {
            if ((tracker != null) && (tracker.getPosition() > 1)) {
                if (useMaxNotInc && (tracker.getPosition() <= readMarker)) {
                    changed = false;
                } else {
                    changed = timeline.update(tracker);
                    readMarker = tracker.getPosition();
                }
            } else {
                if (readMarker < 1) {
                    changed = false;
                }
                readMarker = tracker != null ? tracker.getPosition() : 0;
            }
            // The timeline is saved only when something changed.
            if (changed) {
                timeline.save(name);
            }
        } else {
            // Without a timeline, only the number is compared and stored, and the same rule
            // against moving backwards applies.
            long marker = tracker != null ? tracker.getPosition() : 0;
            if ((marker == readMarker) || (useMaxNotInc && (marker <= readMarker))) {
                changed = false;
            } else {
                readMarker = marker;
            }
        }
        return changed;
    }

    public List<MessageType> getMessageTypes() {
        return messageTypes;
    }

    @Override
    public void setFlags2(int flags2) {
        this.flags2 = flags2;
    }

    @Override
    public void setUnreadCount(int count) {
        unreadCount = count;
    }

    public void setMask(int mask) {
        this.mask = mask;
    }

    public boolean hasMask(int mask) {
        // True if the two masks share any bit.
        return (mask & this.mask) != 0;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    @Override
    public boolean hasPendingState() {
        return pendingState != null;
    }

    public boolean beginState1() {
        // Every begin method succeeds only when no change is pending, so changes never overlap. A
        // true return must be paired with the matching finish call, or later begin calls keep
        // failing.
        if (pendingState == null) {
            pendingState = State.newStateOne();
            return true;
        }
        return false;
    }

    public boolean beginState2() {
        if (pendingState == null) {
            // Entering kind 2 drops the outgoing, pending and queued items at once, together with
            // their ack entries and notifications.
            pendingState = State.newStateTwo();
            // Remove local state
            clearOutgoing();
            return true;
        }
        return false;
    }

    public boolean beginHiddenChange(boolean hidden) {
        // The cast throws ClassCastException on an entry that is not a Channel. A request that
        // leaves the value unchanged is refused and returns false.
        if ((pendingState == null) && (((Channel)this).isHidden() != hidden)) {
            pendingState = State.newHiddenChangeState((Channel)this, hidden);
            return true;
        }
        return false;
    }

    public boolean beginMutedChange(boolean muted) {
        if ((pendingState == null) && (((Channel)this).muted != muted)) {
            pendingState = State.newMutedChangeState((Channel)this, muted);
            return true;
        }
        return false;
    }

    public boolean beginLockedChange(boolean locked) {
        if ((pendingState == null) && (((Channel)this).locked != locked)) {
            pendingState = State.newLockedChangeState((Channel)this, locked);
            return true;
        }
        return false;
    }

    public boolean requestState1(boolean success) {
        return finishState(1, success);
    }

    public boolean requestState2(boolean success) {
        return finishState(2, success);
    }

    public boolean finishRename(boolean success) {
        return finishState(3, success);
    }

    public boolean finishHiddenChange(boolean success) {
        return finishState(4, success);
    }

    public boolean finishMutedChange(boolean success) {
        return finishState(5, success);
    }

    public boolean finishLockedChange(boolean success) {
        return finishState(6, success);
    }

    protected boolean finishState(int expectedKind, boolean success) {
        State check = pendingState;
        // Returns false and changes nothing if no change is pending or a different kind is
        // pending. Otherwise the contact is released first; success then keeps the value that is
        // already applied, and failure restores the saved one. Example: beginMutedChange(true)
        // followed by finishMutedChange(false) sets muted back to false.
        if ((check != null) && (check.kind == expectedKind)) {
            pendingState = null;
            if (success) {
                check.clear();
            } else {
                check.applyTo(this);
            }
            return true;
        }
        return false;
    }

    public boolean beginRename(String value) {
        // The new name is applied at once. The old name waits in the State in case finishRename
        // reports failure.
        if (pendingState == null) {
            pendingState = State.newRenameState(this, value);
            return true;
        }
        return false;
    }

    public void transferState(Contact from) {
        // Moves the pending change here and removes it from the source, so only one contact holds
        // it. Any pending change this contact already had is overwritten.
        if (from != null) {
            pendingState = from.pendingState;
            from.pendingState = null;
        }
    }

    public int getOutgoingCount() {
        synchronized (this) {
            synchronized (this) {
                return ((outgoingItems != null) ? outgoingItems.size() : 0);
            }
        }
    }

    public int getPendingCount() {
        synchronized (this) {
            return ((pendingItems != null) ? pendingItems.size() : 0);
        }
    }

    public synchronized boolean containsItemD(MessageItem item) {
        // Removes a matching queued item and reports whether one was found.
        if (queuedItems == null)
            return false;
        return (BufferPool.remove(MessageItem.comparator(), queuedItems, item) != null);
    }

    public synchronized boolean containsItemE(MessageItem item) {
        // Removes a matching deferred item and reports whether one was found.
        if (deferredItems == null)
            return false;
        return (BufferPool.remove(MessageItem.comparator(), deferredItems, item) != null);
    }

    /**
     * Searches deferredItems and leaves it unchanged.
     */
    public synchronized boolean containsDeferred(MessageItem item) {
        if (deferredItems == null)
            return false;
        return (BufferPool.find(MessageItem.comparator(), deferredItems, item) != null);
    }

    public synchronized void addQueued(MessageItem item) {
        // Null items are ignored. The list is created on first use and kept in comparator order by
        // BufferPool.insert.
        if (item == null) {
            return;
        }
        if (queuedItems == null) {
            queuedItems = new ObjectList();
        }
        BufferPool.insert(MessageItem.comparator(), queuedItems, item);
    }

    public synchronized boolean addDeferred(MessageItem item) {
        // Returns the BufferPool insert result.
        if (deferredItems == null) {
            deferredItems = new ObjectList();
        }
        return BufferPool.insert(MessageItem.comparator(), deferredItems, item);
    }

    public synchronized void clearQueued() {
        queuedItems = null;
    }

    public synchronized int getDeferredCount(MessageItem excludeItem) {
        return (deferredItems != null) ? deferredItems.size() : 0;
    }

    public boolean clearAndRestartAck() {
        // Turns off the ack request on every pending item before emptying the list, and notifies
        // notifier only when something was removed. The same items stay in the outgoing list.
        boolean open = false;
        synchronized (this) {
            if ((pendingItems != null) && (!pendingItems.empty())) {
                int count = pendingItems.size();
                for (int i = 0; i < count; i++) {
                    final MessageItem item = (MessageItem) pendingItems.get(i);
                    item.setNeedsAck(false);
                }
                pendingItems.reset();
                open = true;
            }
        }

        if (open) {
            if (notifier != null) {
                notifier.onCleared();
            }
        }
        return open;
    }

    public List<ExtraItem> getExtraItems() {
        return Collections.emptyList();
    }

    @Override
    public void addAck(AckStatus status) {
        // Recomputes the aggregate from the whole history after every change, while holding the
        // history lock.
        synchronized (ackHistory) {
            ackHistory.add(status);
            aggregateStatus = AckStatus.combine(ackHistory);
        }
    }

    @Override
    public void removeAck(AckStatus status) {
        // List.remove drops the first entry that is equal to the argument, so a fresh AckStatus(1,
        // null) from the queue methods takes out an earlier one.
        synchronized (ackHistory) {
            ackHistory.remove(status);
            aggregateStatus = AckStatus.combine(ackHistory);
        }
    }

    @Override
    public void clearAckHistory() {
        synchronized (ackHistory) {
            aggregateStatus = AckStatus.NONE;
            ackHistory.clear();
        }
    }

    public boolean isTemporary() {
        return false;
    }

    @Override
    public AckStatus getAggregateStatus() {
        return aggregateStatus;
    }

    @Override
    public void addWatcher(ContactWatcher watcher) {
        synchronized (watchers) {
            watchers.add(watcher);
        }
    }

    @Override
    public void removeWatcher(ContactWatcher watcher) {
        synchronized (watchers) {
            watchers.remove(watcher);
        }
    }

    public void notifyWatchers() {
        synchronized (watchers) {
            // Same call-then-prune pattern as setMemberList, for watchers.
            ArrayList<ContactWatcher> removeList = new ArrayList<ContactWatcher>();
            for (ContactWatcher watcher: watchers) {
                watcher.onChanged(this);
                if (watcher.isFinished()) {
                    removeList.add(watcher);
                }
            }
            for (ContactWatcher watcher : removeList) {
                watchers.remove(watcher);
            }
        }
    }

    @Override
    public void addListener(MembersListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeListener(MembersListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public void setNotifiers(ListNotifier notifier, ListNotifier secondaryNotifier) {
        this.notifier = notifier;
        this.secondaryNotifier = secondaryNotifier;
    }

    @Override
    public boolean equals(Object other) {
        // equals and hashCode both follow getId, so two entries with the same type and name are
        // equal even when their other fields differ.
        if (!(other instanceof Contact))
            return false;
        return sameAs((Contact)other);
    }

    public boolean sameAs(Contact other) {
        return (other != null) && (hasId(other.getId()));
    }

    @Override
    public int hashCode() {
        String id = getId();
        return (id != null) ? id.hashCode() : 0;
    }

    public boolean hasId(String id) {
        // Goes through getId, so it may build and cache the id.
        return (id != null) && (getId().equals(id));
    }

    public boolean sameStatus(Contact other) {
        return (other != null) && (other.presenceStatus == presenceStatus);
    }

    public void setOptions(long value) {
        options = value;
    }

    public void setAudioSink(AudioSink audioSink) {
        this.audioSink = audioSink;
    }

    @Override
    public AudioSink getAudioSink() {
        return audioSink;
    }

    public void setFlags(long flags) {
        this.flags = flags;
        // messageTypes is rebuilt on every call. Bit 0x1000 adds both direct message types;
        // without it the list stays empty.
        messageTypes.clear();
        if ((this.flags & 0x1000L) == 0x1000L) {
            this.messageTypes.add(MessageType.DIRECT_NON_VOICE_MESSAGE);
            this.messageTypes.add(MessageType.DIRECT_VOICE_MESSAGE);
        }
    }

    public int getActivityLevel() {
        // An entry in the empty state reports 2 instead of the stored level.
        return (isEmptyState()) ? 2 : activity;
    }
    
    public void setActivity(int activityLevel) {
        activity = activityLevel;
    }

    public boolean hasVoiceMessages() {
        return getMessageTypes().contains(MessageType.DIRECT_VOICE_MESSAGE);
    }
    
    protected void copyTo(Contact other) {
        if (other == null)
            return;
        // Copies identity, status and queue state. members, owner and audioSink are shared by
        // reference, while messageTypes is refilled in the target's own list.
        other.cachedId = cachedId;
        other.name = name;
        other.conversationName = conversationName;
        other.visible = visible;
        other.starred = starred;
        other.presenceStatus = presenceStatus;
        other.flags2 = flags2;
        other.unreadCount = unreadCount;
        other.flags = flags;
        other.messageTypes.clear();
        other.messageTypes.addAll(this.messageTypes);
        other.options = options;
        other.suppressFlags = suppressFlags;
        other.members = members;
        other.owner = owner;
        other.mask = mask;
        other.priority = priority;
        other.audioSink = audioSink;
        other.tag = tag;
        copyStateTo(other);
    }

    public void copyStatusTo(Contact other) {
        if (other == null)
            return;
        // The same status fields as copyTo, without name, id, conversation name, visibility,
        // starred or queue state.
        other.presenceStatus = presenceStatus;
        other.flags2 = flags2;
        other.unreadCount = unreadCount;
        other.flags = flags;
        other.messageTypes.clear();
        other.messageTypes.addAll(this.messageTypes);
        other.options = options;
        other.suppressFlags = suppressFlags;
        other.members = members;
        other.owner = owner;
        other.mask = mask;
        other.priority = priority;
        other.audioSink = audioSink;
        other.tag = tag;
    }

    public boolean copyStateTo(Contact other) {
        if (other == null) {
            return false;
        }
        // Snapshots each list into a new ObjectList under this object's lock, then the ack history
        // under its own lock. It installs them on other while holding other's lock and then
        // other's ackHistory lock. An empty pending list arrives as null. The method returns false
        // on every path.
        ObjectList outgoing = null;
        ObjectList pending = null;
        ObjectList queued = null;
        ObjectList deferred = null;
        synchronized (this) {
            if (outgoingItems != null) {
                outgoing = new ObjectList();
                outgoing.addAllFrom(outgoingItems);
            }
        }
        synchronized (this) {
            if ((pendingItems != null) && !pendingItems.empty()) {
                pending = new ObjectList();
                pending.addAllFrom(pendingItems);
            }
        }
        synchronized (this) {
            if (queuedItems != null) {
                ObjectList copy = new ObjectList();
                copy.addAllFrom(queuedItems);
                queued = copy;
            }
        }
        synchronized (this) {
            if (this.deferredItems != null) {
                deferred = new ObjectList();
                deferred.addAllFrom(this.deferredItems);
            }
        }
        List<AckStatus> acks;
        AckStatus aggregate;
        synchronized (ackHistory) {
            acks = new ArrayList<AckStatus>(ackHistory);
            aggregate = aggregateStatus;
        }
        synchronized (other) {
            other.outgoingItems = outgoing;
            other.pendingItems = pending;
            other.queuedItems = queued;
            other.deferredItems = deferred;
            synchronized (other.ackHistory) {
                other.ackHistory.clear();
                other.ackHistory.addAll(acks);
                other.aggregateStatus = aggregate;
            }
        }
        other.lastInbound = lastInbound;
        other.lastOutbound = lastOutbound;
        // timeline and pendingState end up referenced by both contacts.
        other.timeline = timeline;
        other.readMarker = readMarker;
        other.pendingState = pendingState;
        other.activity = activity;
        other.starred = starred;
        return false;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // Writes name and type, plus conversation_name for type 4: the keys fromJson reads. A
            // JSONException is swallowed and the fields put so far are returned.
            json.put("name", name);
            json.put("type", type);
            if (type == 4) {
                json.put("conversation_name", conversationName);
            }
        } catch (JSONException ex) {
        }
        return json;
    }

    public JSONObject toDetailJson() {
        return null;
    }

    public void reset() {
        // Returns the entry to a blank state but leaves type, visibility, hidden, selection,
        // starred, suppressFlags, pendingState and deferredItems untouched. clearOutgoing fires
        // its notifications partway through.
        name = null;
        cachedId = null;
        conversationName = null;
        presenceStatus = 0;
        flags2 = 0;
        unreadCount = 0;
        flags = 0;
        options = 0;
        members = null;
        owner = null;
        mask = 0;
        priority = 0;
        audioSink = null;
        tag = 0;
        activity = 0;
        clearOutgoing();
        lastInbound = 0;
        lastOutbound = 0;
        if (timeline != null) {
            timeline.reset();
        }
        readMarker = 0;
        messageTypes.clear();
    }
    
    private void clearOutgoing() {
        boolean pendingChanged;
        boolean outgoingChanged;
        int outgoingCount;
        // The outgoing count is taken before the lists are detached under the lock. One AckStatus
        // per outgoing item is then removed, and notifications are sent outside the lock.
        // deferredItems is left alone.
        synchronized (this) {
            pendingChanged = (pendingItems != null) && !pendingItems.empty();
            outgoingChanged = (outgoingItems != null) && !outgoingItems.empty();
            outgoingCount = (outgoingItems != null) ? outgoingItems.size() : 0;
            outgoingItems = null;
            pendingItems = null;
            queuedItems = null;
        }
        for (int i = 0; i < outgoingCount; i++) {
            removeAck(new AckStatus(1, null));
        }
        if (pendingChanged && (notifier != null)) {
            notifier.onCleared();
        }
        if (outgoingChanged && (secondaryNotifier != null)) {
            secondaryNotifier.onCleared();
        }
    }

    public static String statusName(int value) {
        // Unlisted codes, including negative ones, map to unknown.
        switch (value) {
            case 0:
                return "offline";
            case 1:
                return "standby";
            case 2:
                return "online";
            case 3:
                return "busy";
            case 4:
                return "away";
            case 5:
                return "headphones";
            case 6:
                return "connecting";
        }
        return "unknown";
    }

    public static boolean isSameName(ContactItem item, String name) {
        // The cast throws ClassCastException for a ContactItem that is not a Contact. A null item
        // compares as a null name.
        return Names.equal((item != null) ? ((Contact)item).name : null, name);
    }

    public static boolean namesEqual(String value, String name) {
        return Names.equal(value, name);
    }

    public static Contact fromJson(JSONObject json) {
        // Returns null for a missing or empty name or for an unlisted type. Type 3 always builds
        // the group with true, type 4 reads conversation_name with optString, and every entry
        // created here starts invisible.
        String name = json.optString("name");
        if (TextUtils.isEmpty(name))
            return null;
        Contact item = null;
        switch (json.optInt("type")) {
            case 0:
                item = new User(name);
                break;
            case 1:
                item = new Channel(name);
                break;
            case 3:
                item = new Group(name, true);
                break;
            case 4:
                item = new AdhocConversation(name, json.optString("conversation_name"));
                break;
        }
        if (item != null)
            item.visible = false;
        return item;
    }

    public static boolean isLinuxoidId(String id) {
        // Requires at least 8 characters, then compares the first 8 with the literal prefix using
        // StringCompare.compareRegion.
        return (id != null) && (id.length() >= 8) && (StringCompare.compareRegion(id, 0, "linuxoid", 0, 8) == 0);
    }
}
