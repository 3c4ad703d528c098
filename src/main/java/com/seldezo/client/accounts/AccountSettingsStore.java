/*
 * Keeps one account's settings in memory and writes them to a PreferenceStore as a single JSON
 * document. The settings cover flags, feature bits, a packet size limit, channel connection
 * states, ad hoc subscriber lists, per-user gains, contact ordering data, muted users, login
 * servers, recent searches, offline message markers and free-form config and widget objects. load
 * empties everything, flushing any pending save of the previous account first, then rebuilds each
 * collection from its own JSON key. Timer callbacks arrive in onUpdate, which runs save only while
 * the saved revision lags the current one. applyContacts, applyMutedUsers, pruneAdhocs and
 * syncChannels reconcile the stored lists against a ContactList and drop entries whose contact is
 * gone.
 */
package com.seldezo.client.accounts;

import androidx.annotation.NonNull;

import app.collections.DualQueue;
import app.collections.ItemList;
import app.collections.PreferenceStore;
import app.collections.ProgressCallback;
import app.collections.SortEntry;
import app.collections.TimerService;
import app.contacts.ContactItem;
import app.contacts.ContactList;
import app.transport.ServerAddress;

import app.util.BufferPool;

import com.seldezo.client.core.AccountStore;
import com.seldezo.client.core.AppLog;
import com.seldezo.client.core.UserSettings;
import com.seldezo.client.core.emergency.EmergencyManager;
import com.seldezo.platform.MediaUtils;
import com.seldezo.platform.ObjectList;
import com.seldezo.platform.SortComparator;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Per-account settings held in memory and persisted as one JSON object under the key from
 * AccountImpl.accountKeyFor(account, network, "settings"). Each change bumps revision and schedules a
 * deferred save; most methods synchronize on this object.
 */
public class AccountSettingsStore implements UserSettings, ProgressCallback, AccountStore {
    /**
     * Cap on recent channel searches, applied both when a search is added and when the list is
     * read back by load.
     */
    final static int MAX_RECENT_CHANNELS = 25;
    /**
     * Cap on gain entries written by save; the in-memory gains list itself is not trimmed.
     */
    final static int MAX_GAINS = 500;
    /**
     * Cap on muted channel users, enforced in addMutedChannelUser and again in
     * loadMutedChannelUsers.
     */
    final static int MAX_MUTED_USERS = 1000;

    private final AppLog log;
    private final PreferenceStore storage;
    private final TimerService scheduler;
    /**
     * Kept sorted by ConnectionState's comparator: every lookup binary-searches this list and
     * inserts at the returned position, so any code that appends must re-sort.
     */
    private final ItemList channels = new ObjectList();
    /**
     * Sorted by Channel's comparator for the same binary-search lookups and inserts.
     */
    private final ItemList adhocs = new ObjectList();
    /**
     * Sorted by GainEntry's name comparator; names are stored trimmed and lowercased, so lookups
     * must normalize the same way.
     */
    private final ItemList gains = new ObjectList();
    /**
     * Sorted by ListEntry's comparator, keyed by type and name together, so one name can have one
     * entry per type.
     */
    private final ItemList contacts = new ObjectList();
    /**
     * Sorted by TypedName's comparator, keyed by type and name.
     */
    private final ItemList mutedUsers = new ObjectList();
    /**
     * Holds entries in the order setItems received them, or in ServerAddress's default order after
     * load.
     */
    private final ItemList loginServers = new ObjectList();
    /**
     * Searched by SortEntry's name comparator; each entry also carries a sort key taken from the
     * queue's sort index, which addMutedChannelUser uses to find the oldest entry.
     */
    private final DualQueue mutedChannelUsers;

    /**
     * Null until load runs; save writes nothing while it is null or empty.
     */
    private String settingsKey;
    private long flags;
    /**
     * Acts as a mask over flags: hasFlag4 counts bit 0x4 only when it is clear here, and
     * isNotBlocked tests bit 0x80 here alone.
     */
    private long flagsOffset;
    private long features;
    private int maxPacketSize;
    /**
     * Null means no searches; clearRecentChannelSearches sets it back to null, not to an empty
     * list.
     */
    private ItemList recentChannelSearches;
    /**
     * Null when there are no markers; removeOfflineMessage nulls it once the last marker is
     * removed.
     */
    private ItemList offlineMessages;
    private String defaultContact;
    private String backupLoginServer;
    private JSONObject config;
    private JSONObject widgets;
    /**
     * Incremented by markChanged on every recorded change.
     */
    private long revision;
    /**
     * The revision captured by the last save snapshot; save and onUpdate act only while this is
     * below revision.
     */
    private long savedRevision;
    /**
     * Id of the pending deferred save, or 0 when none is pending.
     */
    private long saveTask;

    public AccountSettingsStore(AppLog log, PreferenceStore storage, TimerService scheduler) {
        this.log = log;
        this.storage = storage;
        // The muted channel user queue is built with a reference back to this store.
        this.mutedChannelUsers = new AccountTask(this);
        this.scheduler = scheduler;
    }

    @Override
    public boolean hasFlag4() {
        // True only when bit 0x4 is set in flags and not masked by flagsOffset: flags 0x4 with
        // flagsOffset 0 gives true, while flagsOffset 0x4 gives false.
        return ((flags & 0x4) != 0) && ((flagsOffset & 0x4) == 0);
    }

    @Override
    public boolean isNotBlocked() {
        // Only bit 0x80 of flagsOffset decides this; flags is not consulted.
        return (flagsOffset & 0x80L) == 0;
    }

    @Override
    public boolean isFeature8Enabled() {
        return (features & 0x8) == 0x8;
    }

    /** The feature bits kept for the account ("features"). */
    public long getFeatures() {
        return features;
    }

    /** The flags kept for the account ("f"), without their offset. */
    public synchronized long getFlags() {
        return flags;
    }

    @Override
    public boolean setFlags(long flags, long flagsOffset) {
        // Both values are replaced together, and the return value tells the caller whether either
        // one actually changed, so an identical pair causes no save.
        synchronized (this) {
            if (this.flags != flags || this.flagsOffset != flagsOffset) {
                this.flags = flags;
                this.flagsOffset = flagsOffset;
                markChanged();
                return true;
            }
            return false;
        }
    }

    @Override
    public synchronized void setFeatures(long features) {
        // An unchanged value returns early so that no save is scheduled.
        if (this.features == features) {
            return;
        }
        this.features = features;
        markChanged();
    }

    @Override
    public ItemList getRecentChannelSearches() {
        // Callers get a separate list filled under the lock, so they can iterate it while other
        // threads add or clear searches.
        ItemList res = new ObjectList();
        synchronized (this) {
            res.mergeFrom(this.recentChannelSearches);
        }
        return res;
    }

    @Override
    public synchronized void addRecentChannelSearch(String name) {
        if (MediaUtils.isEmpty(name)) {
            return;
        }

        // The first search creates the list and needs neither a duplicate check nor a size cap.
        if (this.recentChannelSearches == null) {
            this.recentChannelSearches = new ObjectList();
            this.recentChannelSearches.add(name);
            markChanged();
            return;
        }

        // An existing occurrence is removed first, so a repeated search moves to the front instead
        // of appearing twice: [a, b, c] plus "b" becomes [b, a, c].
        int i = this.recentChannelSearches.locate(name);
        if (i != -1) {
            this.recentChannelSearches.remove(i);
        }
        // Drops entries from the end until there is room, keeping the newest-first list at 25 or
        // fewer: a full list of 25 loses its last entry before the new name goes in at index 0.
        while (this.recentChannelSearches.size() >= MAX_RECENT_CHANNELS) {
            this.recentChannelSearches.remove(this.recentChannelSearches.size() - 1);
        }
        this.recentChannelSearches.insertAt(name, 0);
        markChanged();
    }

    @Override
    public synchronized void clearRecentChannelSearches() {
        if (this.recentChannelSearches == null) {
            return;
        }
        // Set to null rather than emptied, so save omits the key altogether.
        this.recentChannelSearches = null;
        markChanged();
    }

    @Override
    public synchronized void addOfflineMessage(String user, boolean conversation, long timestamp, int groupId) {
        // An empty user or a zero timestamp is ignored, so zero never serves as a real marker
        // time.
        if (MediaUtils.isEmpty(user) || timestamp == 0) {
            return;
        }
        if (this.offlineMessages == null) {
            this.offlineMessages = new ObjectList();
        }
        HistoryEntry e = new HistoryEntry(user, conversation, timestamp, groupId);
        // markChanged runs only when insertUnique reports that it added the entry; an equal marker
        // already present leaves the revision unchanged.
        if (BufferPool.insertUnique(HistoryEntry.getComparator(), this.offlineMessages, e)) {
            markChanged();
        }
    }

    @Override
    public synchronized boolean removeOfflineMessage(String user, boolean conversation, long timestamp, int groupId) {
        if (this.offlineMessages == null || this.offlineMessages.empty()) {
            return false;
        }
        // A lookup key with the same four fields locates the stored marker through the same
        // comparator that was used to insert it.
        Object obj = BufferPool.removeItem(
            HistoryEntry.getComparator(),
            this.offlineMessages,
            HistoryEntry.obtain(user, conversation, timestamp, groupId));
        if (obj != null) {
            markChanged();
            // An emptied list is dropped to null, matching what clearOfflineMessages leaves
            // behind.
            if (this.offlineMessages.empty()) {
                this.offlineMessages = null;
            }
            return true;
        }
        return false;
    }

    @Override
    public synchronized void clearOfflineMessages() {
        if (this.offlineMessages == null || this.offlineMessages.empty()) {
            return;
        }
        this.offlineMessages = null;
        markChanged();
    }

    @Override
    public int getMaxPacketSize() {
        // Reads are floored at 256 * 1024 = 262144: a stored 100000 is reported as 262144, while
        // 500000 is reported as is.
        return Math.max(this.maxPacketSize, 256 * 1024);
    }

    @Override
    public synchronized void setName(String backupLoginServer) {
        // The value is stored as backupLoginServer; save writes that key only when the value is
        // non-null.
        this.backupLoginServer = backupLoginServer;
        markChanged();
    }

    @Override
    public String getName() {
        return this.backupLoginServer;
    }

    @Override
    public void setMaxPacketSize(int value) {
        // Applies the same 262144 floor but doesn't call markChanged or take the lock, so the new
        // value reaches storage only with a save that some other change triggers.
        this.maxPacketSize = Math.max(value, 256 * 1024);
    }

    @Override
    public synchronized void setGain(String u, int gain) {
        // Names are trimmed and lowercased before lookup, so "Bob " and "bob" address the same
        // gain entry.
        u = AccountImpl.trimOrEmpty(u);
        if (MediaUtils.isEmpty(u)) {
            return;
        }
        u = MediaUtils.lowerCase(u);
        GainEntry e = (GainEntry) BufferPool.findItem(GainEntry.getNameComparator(), this.gains, u);
        if (e != null) {
            // An equal gain makes no change and schedules no save.
            if (e.getGain() != gain) {
                e.setGain(gain);
                markChanged();
            }
        } else {
            e = new GainEntry(u, gain);
            // A new entry is inserted through the name comparator so that the list stays ordered
            // for findItem.
            BufferPool.insertUnique(GainEntry.getNameComparator(), this.gains, e);
            markChanged();
        }
    }

    @Override
    public synchronized int getGain(String u, int defaultValue) {
        u = AccountImpl.trimOrEmpty(u);
        if (MediaUtils.isEmpty(u)) {
            return defaultValue;
        }
        u = MediaUtils.lowerCase(u);
        GainEntry e = (GainEntry) BufferPool.findItem(GainEntry.getNameComparator(), this.gains, u);
        if (e != null) {
            // A read refreshes the entry's timestamp and counts as a change, so lookups alone
            // cause saves; save relies on these timestamps to choose which 500 entries to keep
            // when there are more.
            e.updateTimestamp();
            markChanged();
            return e.getGain();
        }
        return defaultValue;
    }

    @Override
    public void setChannelEnabled(String name, boolean connected) {
        if (MediaUtils.isEmpty(name)) {
            return;
        }
        synchronized (this) {
            SortComparator comparator = ConnectionState.getComparator();
            // The result is taken as a position from 0 to size where the name is or would go;
            // anything outside that range aborts the call.
            int index = this.channels.binarySearch(comparator, name);
            if (index < 0 || index > this.channels.size()) {
                return;
            }
            ConnectionState entry = null;
            // A position equal to size means the name sorts after every entry, so there is nothing
            // to compare it with.
            if (index < this.channels.size()) {
                ConnectionState e = (ConnectionState)this.channels.get(index);
                if (comparator.compare(e, name) == 0) {
                    entry = e;
                }
            }
            if (entry == null) {
                entry = new ConnectionState(name, connected);
                this.channels.insertAt(entry, index);
                markChanged();
            } else {
                // An existing entry triggers a save only when updateConnected reports that its
                // state changed.
                if (entry.updateConnected(connected)) {
                    markChanged();
                }
            }
        }
    }

    @Override
    public void setAdhoc(String name, ItemList subscribers) {
        if (MediaUtils.isEmpty(name)) {
            return;
        }
        SortComparator comparator = Channel.getComparator();
        Channel entry = null;
        synchronized(this) {
            int index = this.adhocs.binarySearch(comparator, name);
            // Same position contract as in setChannelEnabled: 0 to size inclusive, otherwise
            // nothing is stored.
            if (index < 0 || index > this.adhocs.size()) {
                return;
            }
            if (index < this.adhocs.size()) {
                Channel a = (Channel)this.adhocs.get(index);
                if (comparator.compare(a, name) == 0) {
                    entry = a;
                }
            }
            // A new ad hoc entry is inserted at the search position while still under the lock,
            // which keeps the list sorted.
            if (entry == null) {
                entry = new Channel(name, subscribers);
                this.adhocs.insertAt(entry, index);
                markChanged();
                return;
            }
        }
        // An existing entry's subscribers are updated outside the lock; only the revision bump
        // re-enters it.
        if (entry.updateSubscribers(subscribers)) {
            synchronized (this) {
                markChanged();
            }
        }
    }

    @Override
    public List getAdhocList(String name) {
        if (MediaUtils.isEmpty(name)) {
            return null;
        }
        Channel item;
        synchronized(this) {
            item = (Channel)BufferPool.getItem(Channel.getComparator(), this.adhocs, name);
            if (item == null) {
                return null;
            }
        }
        // The subscriber list is fetched after the lock is released.
        return item.getSubscribers();
    }

    @Override
    public synchronized void removeAdhoc(String name) {
        if (MediaUtils.isEmpty(name)) {
            return;
        }
        Channel item = (Channel)BufferPool.removeItem(Channel.getComparator(), this.adhocs, name);
        if (item != null) {
            markChanged();
        }
    }

    @Override
    public synchronized void setContact(String name, int type, int index, long ts, long dts) {
        if (MediaUtils.isEmpty(name)) {
            return;
        }
        SortComparator comparator = ListEntry.getComparator();
        // The key combines type and name, since contacts are ordered by both.
        ListEntry key = ListEntry.obtain(type, name);
        int pos = this.contacts.binarySearch(comparator, key);
        if (pos < 0 || pos > this.contacts.size()) {
            return;
        }
        // Absent means either past the end or a different key at the insertion point; both cases
        // share one insert path.
        if (pos >= this.contacts.size() || comparator.compare(key, this.contacts.get(pos)) != 0) {
            // An index and timestamp that are both zero carry no data, so no entry is created for
            // them; a device timestamp alone is not enough.
            if (index != 0 || ts != 0) {
                this.contacts.insertAt(new ListEntry(type, name, index, ts, dts), pos);
                markChanged();
            }
        } else {
            // Zeroing both index and timestamp deletes the stored entry: setContact("x", 1, 0, 0,
            // 5) on an existing entry removes it, whatever dts is.
            if (index == 0 && ts == 0) {
                this.contacts.remove(pos);
                markChanged();
                return;
            }
            ListEntry en = (ListEntry)this.contacts.get(pos);
            // All three setters run before the check instead of being short-circuited, so every
            // field is updated even when an earlier one already changed.
            boolean a = en.setIndex(index);
            boolean b = en.setTimestamp(ts);
            boolean c = en.setDeviceTimestamp(dts);
            if (a || b || c) {
                markChanged();
            }
        }
    }

    @Override
    public synchronized void setContactStatus(String name, int type) {
        if (MediaUtils.isEmpty(name)) {
            return;
        }
        SortComparator comparator = ListEntry.getComparator();
        ListEntry key = ListEntry.obtain(type, name);
        int pos = this.contacts.binarySearch(comparator, key);
        // Unlike setContact, a position equal to size returns at once, because this method only
        // changes entries that already exist.
        if (pos < 0 || pos >= this.contacts.size()) {
            return;
        }
        if (comparator.compare(key, this.contacts.get(pos)) == 0) {
            ListEntry en = (ListEntry)this.contacts.get(pos);
            // An entry without a timestamp has nothing left once its index is cleared, so it is
            // removed; otherwise only its index is reset to 0.
            if (en.getTimestamp() == 0) {
                this.contacts.remove(pos);
                markChanged();
            } else {
                if (en.getIndex() != 0) {
                    en.setIndex(0);
                    markChanged();
                }
            }
        }
    }

    @Override
    public synchronized void setMutedUser(String name, int type, boolean muted) {
        if (MediaUtils.isEmpty(name)) {
            return;
        }
        SortComparator comparator = TypedName.getComparator();
        TypedName key = TypedName.obtain(type, name);
        int pos = this.mutedUsers.binarySearch(comparator, key);
        if (pos < 0 || pos > this.mutedUsers.size()) {
            return;
        }
        // A muted name that is absent gets inserted, and an unmuted name that is present gets
        // removed; the other two combinations do nothing.
        if (pos >= this.mutedUsers.size() || comparator.compare(key, this.mutedUsers.get(pos)) != 0) {
            if (muted) {
                this.mutedUsers.insertAt(new TypedName(type, name), pos);
                markChanged();
            }
        } else {
            if (!muted) {
                this.mutedUsers.remove(pos);
                markChanged();
            }
        }
    }

    @Override
    public synchronized ServerAddress[] getItems() {
        // Returns null rather than an empty array when no login servers are stored.
        if (this.loginServers.empty()) {
            return null;
        }
        ServerAddress[] res = new ServerAddress[this.loginServers.size()];
        for (int i = 0; i < this.loginServers.size(); i++) {
            // The array holds the stored ServerAddress objects themselves, as kept in the list.
            res[i] = (ServerAddress)this.loginServers.get(i);
        }
        return res;
    }

    @Override
    public synchronized boolean getConfigBoolean(String key, boolean defaultValue) {
        if (this.config != null) {
            // With no config object yet, every getter returns its default without creating one.
            return config.optBoolean(key, defaultValue);
        }
        return defaultValue;
    }

    @Override
    public synchronized void setConfigBoolean(String key, boolean value) {
        ensureConfig();
        try {
            // If put throws, markChanged is skipped and the revision stays where it was.
            this.config.put(key, value);
            markChanged();
        }
        catch (JSONException e) {
            // Usually this never happens...
        }
    }

    @Override
    public synchronized String getConfigString(@NonNull String key, String defaultValue) {
        if (this.config != null) {
            // A null default becomes "" so that optString receives a non-null fallback; the result
            // then passes through nullIfEmpty. With no config object, the default is returned
            // untouched.
            return (String) MediaUtils.nullIfEmpty(config.optString(key, defaultValue == null ? "" : defaultValue));
        }
        return defaultValue;
    }

    @Override
    public synchronized void setConfigString(String key, String value) {
        ensureConfig();
        try {
            this.config.put(key, value);
            markChanged();
        }
        catch (JSONException e) {
            // Usually this never happens...
        }
    }

    @Override
    public synchronized long getConfigLong(String key, long defaultValue) {
        if (this.config != null) {
            return config.optLong(key, defaultValue);
        }
        return defaultValue;
    }

    @Override
    public synchronized void setConfigLong(String key, long value) {
        ensureConfig();
        try {
            this.config.put(key, value);
            markChanged();
        }
        catch (JSONException e) {
            // Usually this never happens...
        }
    }

    @Override
    public synchronized String getDefaultContact() {
        return this.defaultContact;
    }

    @Override
    public synchronized void setDefaultContact(String contact) {
        this.defaultContact = contact;
        markChanged();
    }

    @Override
    public void setItems(ServerAddress[] items) {
        synchronized (this) {
            // The list is cleared and rebuilt, and a save is scheduled every time, even for null
            // or unchanged input; null leaves the list empty.
            this.loginServers.reset();
            if (items != null) {
                this.loginServers.trimTo(items.length);
                for (ServerAddress item : items) {
                    // Each address is wrapped in a new ServerAddress built from the caller's
                    // object.
                    this.loginServers.add(new ServerAddress(item));
                }
            }
            markChanged();
        }
    }

    @Override
    public synchronized void setWidgets(JSONObject widgets) {
        this.widgets = widgets;
        markChanged();
    }

    @Override
    public JSONObject getWidgets() {
        return this.widgets;
    }

    @Override
    public synchronized boolean isMutedChannelUser(String name) {
        // Looks the name up exactly as given, with no emptiness check.
        return BufferPool.findItem(SortEntry.getNameComparator(), this.mutedChannelUsers, name) != null;
    }

    @Override
    public synchronized boolean addMutedChannelUser(String name) {
        if (MediaUtils.isEmpty(name)) {
            return false;
        }
        // The current sort index becomes the new entry's key and is advanced only after a
        // successful insert, so keys grow in the order users were added.
        long t = this.mutedChannelUsers.getSortIndex();
        if (!BufferPool.insertUnique(SortEntry.getNameComparator(), this.mutedChannelUsers, new SortEntry(name, t))) {
            return false;
        }
        this.mutedChannelUsers.setSortIndex(this.mutedChannelUsers.getSortIndex() + 1);
        // On overflow, a linear scan for the smallest sort key removes the earliest addition: with
        // 1001 entries keyed 0 to 1000, the entry keyed 0 goes. The scan starts from the new
        // entry's key, which is the largest.
        if (this.mutedChannelUsers.size() > MAX_MUTED_USERS) {
            int oldestIndex = 0;
            long oldest = t;
            for (int i = 0; i < this.mutedChannelUsers.size(); i++) {
                t = ((SortEntry)this.mutedChannelUsers.get(i)).getSortKey();
                if (t < oldest) {
                    oldestIndex = i;
                    oldest = t;
                }
            }
            this.mutedChannelUsers.remove(oldestIndex);
        }
        this.mutedChannelUsers.afterReset();
        markChanged();
        return true;
    }

    @Override
    public synchronized void removeMutedChannelUser(String name) {
        SortEntry e = (SortEntry)BufferPool.removeItem(SortEntry.getNameComparator(), this.mutedChannelUsers, name);
        if (e != null) {
            markChanged();
        }
    }

    @Override
    public synchronized void pruneAdhocs(ContactList contacts) {
        boolean changed = false;
        // The index advances only when an entry is kept, because a removal shifts the next entry
        // into the same slot.
        for (int i = 0; i < this.adhocs.size();) {
            if (contacts.findEntry(((Channel)this.adhocs.get(i)).getId()) == null) {
                this.adhocs.remove(i);
                changed = true;
            } else {
                i++;
            }
        }
        if (changed) {
            markChanged();
        }
    }

    @Override
    public synchronized void applyContacts(ContactList contacts) {
        boolean changed = false;
        for (int i = 0; i < this.contacts.size();) {
            ListEntry en = (ListEntry)this.contacts.get(i);
            String name = en.getName();
            ContactItem c;
            // Type 0 entries are resolved through findOwnEntry and every other type through
            // findUserOrChannel.
            if (en.getType() == 0) {
                c = contacts.findOwnEntry(name);
            } else {
                c = contacts.findUserOrChannel(name);
            }
            if (c != null) {
                // A matched contact receives the stored index as its sort order, the device
                // timestamp as flags B and the timestamp as flags A.
                c.setSortOrder(en.getIndex());
                c.setFlagsB(en.getDeviceTimestamp());
                c.setFlagsA(en.getTimestamp());
                i++;
            } else {
                // Entries with no matching contact are dropped, and a single save covers every
                // removal.
                this.contacts.remove(i);
                changed = true;
            }
        }
        if (changed) {
            markChanged();
        }
    }

    @Override
    public synchronized void applyMutedUsers(ContactList contacts) {
        boolean changed = false;
        for (int i = 0; i < this.mutedUsers.size();) {
            TypedName en = (TypedName)this.mutedUsers.get(i);
            String name = en.getName();
            ContactItem c;
            if (en.getType() == 0) {
                c = contacts.findOwnEntry(name);
            } else {
                c = contacts.findUserOrChannel(name);
            }
            if (c != null) {
                // Each muted entry that still has a contact marks that contact visible; the rest
                // are removed.
                c.setVisible(true);
                i++;
            } else {
                this.mutedUsers.remove(i);
                changed = true;
            }
        }
        if (changed) {
            markChanged();
        }
    }

    @Override
    public synchronized void syncChannels(ContactList contacts, boolean addNewChannelsAsEnabled, @NonNull EmergencyManager em) {
        // The muted flag serves as a "seen" mark during this pass: every entry is cleared here,
        // each channel found below is marked, and unmarked entries are removed at the end.
        for (int i = 0; i < this.channels.size(); i++) {
            ConnectionState a = (ConnectionState)this.channels.get(i);
            a.setMuted(false);
        }
        SortComparator comparator = ConnectionState.getComparator();
        contacts.forEachEntry(contact -> {
            int type = contact.getType();
            // Only contact types 1 and 3 are treated as channels and cast to app.contacts.Channel,
            // a different class from this package's Channel.
            if (type == 1 || type == 3) {
                app.contacts.Channel c = (app.contacts.Channel)contact;
                // A channel with isLocked set is always connected, and its stored entry is
                // created or forced to connected to match.
                if (c.isLocked()) {
                    c.setConnected(true);
                    // Locked channels are forced connected, and their stored entry is created or
                    // updated to match.
                    int index = this.channels.binarySearch(comparator, c.getRawName());
                    if (index < 0 || index > this.channels.size()) {
                        // This return leaves only the lambda, so the pass skips this contact and
                        // continues with the next.
                        return;
                    }
                    ConnectionState entry = null;
                    if (index < this.channels.size()) {
                        ConnectionState a = (ConnectionState)this.channels.get(index);
                        if (comparator.compare(a, c.getRawName()) == 0) {
                            entry = a;
                        }
                    }
                    if (entry == null) {
                        entry = new ConnectionState(c.getRawName(), true);
                        // A new entry is marked seen at once so that the cleanup loop keeps it.
                        entry.setMuted(true);
                        this.channels.insertAt(entry, index);
                        markChanged();
                    } else {
                        entry.setMuted(true);
                        // An existing entry that was stored disconnected is switched to connected
                        // and saved.
                        if (!entry.isConnected()) {
                            entry.updateConnected(true);
                            markChanged();
                        }
                    }
                } else {
                    int index = this.channels.binarySearch(comparator, c.getRawName());
                    boolean added = false;
                    ConnectionState entry = null;
                    // An existing entry is used when the name sits at the search position;
                    // otherwise a new entry takes addNewChannelsAsEnabled as its initial state.
                    if (index < this.channels.size() && comparator.compare(this.channels.get(index), c.getRawName()) == 0) {
                        entry = (ConnectionState)this.channels.get(index);
                    } else {
                        entry = new ConnectionState(c.getRawName(), addNewChannelsAsEnabled);
                        this.channels.insertAt(entry, index);
                        added = true;
                    }
                    // A channel is connected when it is an emergency contact, or when its entry is
                    // connected and it is not both the current emergency contact and read-only.
                    // For example, a connected entry for the current, read-only contact that is
                    // not an emergency contact ends up disconnected, while the stored entry stays
                    // connected.
                    c.setConnected(em.isEmergencyContact(c) || entry.isConnected() && (!c.sameIdentity(em.getCurrentContact()) || !c.isReadOnly()));
                    entry.setMuted(true);
                    // Only newly added entries cause a save here; the connected state pushed onto
                    // the contact is not stored.
                    if (added) {
                        markChanged();
                    }
                }
            }
        });
        // Walking backwards keeps the remaining indexes valid while unseen entries are removed.
        for (int i = this.channels.size() - 1; i >= 0; i--) {
            ConnectionState entry = (ConnectionState)this.channels.get(i);
            if (!entry.isMuted()) {
                this.channels.remove(i);
                markChanged();
            }
        }
    }

    /** True once load has given the settings an account's key. */
    @Override
    public synchronized boolean isValid() {
        return this.settingsKey != null;
    }

    @Override
    public synchronized void load(String account, String network) {
        // clearAll flushes any pending save under the previous key before this call replaces the
        // key.
        clearAll();
        this.settingsKey = AccountImpl.accountKeyFor(account, network, "settings");
        // An empty key leaves the store cleared and stops before any storage read.
        if (MediaUtils.isEmpty(this.settingsKey)) {
            return;
        }
        String data = this.storage.getRawString(this.settingsKey);
        if (MediaUtils.isEmpty(data)) {
            return;
        }
        try {
            // A document that fails to parse throws here, so the store stays empty; the opt
            // getters below return defaults for missing or mistyped keys instead of throwing.
            JSONObject o = new JSONObject(data);
            this.flags = o.optLong("f", 0);
            this.flagsOffset = o.optLong("foff", 0);
            this.features = o.optLong("features", 0);
            // The stored size is floored at 262144, and the same value stands in when "mps" is
            // absent.
            this.maxPacketSize = Math.max(o.optInt("mps", 256 * 1024), 256 * 1024);
            JSONArray jdc = o.optJSONArray("disconnectedChannels");
            // When "disconnectedChannels" is present, it replaces "channels" and the store is
            // marked changed, so the next save writes those entries under "channels"; save never
            // writes "disconnectedChannels".
            if (jdc != null) {
                loadDisabledChannels(jdc);
                markChanged();
            } else {
                loadChannels(o.optJSONArray("channels"));
            }
            loadAdhocs(o.optJSONArray("adhocs"));
            loadGains(o.optJSONObject("gains"));
            loadMutedChannelUsers(o.optJSONArray("mutedUsers"));
            loadContacts(o.optJSONArray("contacts"));
            loadMutedUsers(o.optJSONArray("muted"));
            loadLoginServers(o.optJSONArray("loginServers"));
            // A null fallback keeps an absent value as null, which makes save omit the key again.
            this.backupLoginServer = o.optString("backupLoginServer", null);
            // With no fallback given, a missing key yields "" here, not null.
            this.defaultContact = o.optString("defaultContact");
            this.config = o.optJSONObject("config");
            this.widgets = o.optJSONObject("widgets");
            this.recentChannelSearches = parseRecentChannelSearches(o.optJSONArray("recentChannelSearches"));
            this.offlineMessages = parseOfflineMessages(o.optJSONArray("offlineMessages"));
        }
        catch (JSONException exp) {
        }
    }

    private void save() {
        String from = null;
        JSONObject o = null;
        // A snapshot is built only when a key exists and changes are unsaved; otherwise o stays
        // null and nothing is written.
        if (!MediaUtils.isEmpty(this.settingsKey) && this.savedRevision < this.revision) {
            from = this.settingsKey;
            o = new JSONObject();
            try {
                o.put("f", this.flags);
                o.put("foff", this.flagsOffset);
                o.put("features", this.features);
                o.put("mps", Math.max(this.maxPacketSize, 256 * 1024));
                o.put("defaultContact", this.defaultContact);
                if (this.backupLoginServer != null) {
                    o.put("backupLoginServer", this.backupLoginServer);
                }
            }
            catch (JSONException e) {
            }
            // Empty collections are left out of the document, and on the next load their absent
            // keys reset those collections to empty.
            JSONArray jchannels = null;
            if (!this.channels.empty()) {
                jchannels = new JSONArray();
                for (int i = 0; i < this.channels.size(); i++) {
                    jchannels.put(((ConnectionState)this.channels.get(i)).toJson());
                }
            }
            if (jchannels != null && jchannels.length() > 0) {
                try {
                    o.put("channels", jchannels);
                }
                catch (JSONException e) {
                    // Should never happen.
                }
            }
            JSONArray jadhocs = null;
            if (!this.adhocs.empty()) {
                jadhocs = new JSONArray();
                for (int i = 0; i < this.adhocs.size(); i++) {
                    jadhocs.put(((Channel)this.adhocs.get(i)).toJson());
                }
            }
            if (jadhocs != null && jadhocs.length() > 0) {
                try {
                    o.put("adhocs", jadhocs);
                }
                catch (JSONException e) {
                    // Should never happen.
                }
            }
            JSONObject jgains = null;
            if (!this.gains.empty()) {
                jgains = new JSONObject();
                ItemList subList;
                // With more than 500 entries, a copy is sorted by GainEntry's time comparator and
                // only its first 500 entries are written. For example, 620 entries in memory still
                // produce 500 in the document, while the list in memory keeps all 620.
                if (this.gains.size() > MAX_GAINS) {
                    subList = new ObjectList();
                    for (int i = 0; i < this.gains.size(); i++) {
                        subList.add(this.gains.get(i));
                    }
                    subList.sort(GainEntry.getTimeComparator());
                } else {
                    subList = this.gains;
                }
                for (int i = 0; i < subList.size(); i++) {
                    if (i >= MAX_GAINS) {
                        break;
                    }
                    GainEntry e = (GainEntry)subList.get(i);
                    try {
                        jgains.put(e.getName(), e.toJson());
                    }
                    catch (JSONException ee) {
                    }
                }
            }
            if (jgains != null && jgains.length() > 0) {
                try {
                    o.put("gains", jgains);
                }
                catch (JSONException e) {
                    // Should never happen.
                }
            }
            // Only the names are written; the sort keys are not, and load hands out new keys in
            // array order.
            JSONArray jmutedChannelUsers = new JSONArray();
            if (!this.mutedChannelUsers.isEmpty()) {
                for (int i = 0; i < this.mutedChannelUsers.size(); i++) {
                    jmutedChannelUsers.put(((SortEntry)this.mutedChannelUsers.get(i)).getName());
                }
            } else {
                jmutedChannelUsers = null;
            }
            if (jmutedChannelUsers != null && jmutedChannelUsers.length() > 0) {
                try {
                    o.put("mutedUsers", jmutedChannelUsers);
                }
                catch (JSONException e) {
                    // Should never happen.
                }
            }
            JSONArray jcontacts = null;
            if (!this.contacts.empty()) {
                jcontacts = new JSONArray();
                for (int i = 0; i < this.contacts.size(); i++) {
                    jcontacts.put(((ListEntry)this.contacts.get(i)).toJson());
                }
            }
            if (jcontacts != null && jcontacts.length() > 0) {
                try {
                    o.put("contacts", jcontacts);
                }
                catch (JSONException e) {
                    // Should never happen.
                }
            }
            JSONArray jmuted = null;
            if (!this.mutedUsers.empty()) {
                jmuted = new JSONArray();
                for (int i = 0; i < this.mutedUsers.size(); i++) {
                    jmuted.put(((TypedName)this.mutedUsers.get(i)).toJson());
                }
            }
            if (jmuted != null && jmuted.length() > 0) {
                try {
                    o.put("muted", jmuted);
                }
                catch (JSONException e) {
                    // Should never happen.
                }
            }
            JSONArray js = null;
            if (!this.loginServers.empty()) {
                js = new JSONArray();
                for (int i = 0; i < this.loginServers.size(); i++) {
                    ServerAddress addr = (ServerAddress)this.loginServers.get(i);
                    // Each server is written in the string form from describe(true), which
                    // loadLoginServers parses back with ServerAddress(s, false).
                    js.put(addr.describe(true));
                }
            }
            if (js != null && js.length() > 0) {
                try {
                    o.put("loginServers", js);
                }
                catch (JSONException e) {
                    // Should never happen.
                }
            }
            JSONArray jrecentChannelsSearches = null;
            if (this.recentChannelSearches != null && !this.recentChannelSearches.empty()) {
                jrecentChannelsSearches = new JSONArray();
                for (int i = 0; i < this.recentChannelSearches.size(); i++) {
                    String s = (String)this.recentChannelSearches.get(i);
                    jrecentChannelsSearches.put(s);
                }
            }
            if (jrecentChannelsSearches != null) {
                try {
                    o.put("recentChannelSearches", jrecentChannelsSearches);
                } catch (JSONException e) {
                }
            }
            JSONArray joff = null;
            if (this.offlineMessages != null && !this.offlineMessages.empty()) {
                for (int i = 0; i < this.offlineMessages.size(); i++) {
                    HistoryEntry h = (HistoryEntry)this.offlineMessages.get(i);
                    // Markers whose toJson returns null are skipped, and the array is created only
                    // once a marker serializes.
                    JSONObject ho = h.toJson();
                    if (ho != null) {
                        if (joff == null) {
                            joff = new JSONArray();
                        }
                        joff.put(ho);
                    }
                }
            }
            if (joff != null) {
                try {
                    o.put("offlineMessages", joff);
                } catch (JSONException e) {
                }
            }
            if (this.config != null && this.config.length() > 0) {
                try {
                    o.put("config", this.config);
                }
                catch (JSONException e) {
                    // Should never happen.
                }
            }
            if (this.widgets != null && this.widgets.length() > 0) {
                try {
                    o.put("widgets", this.widgets);
                }
                catch (JSONException e) {
                    // Should never happen.
                }
            }

            // The saved revision moves up as soon as the snapshot is built, so a change made after
            // this point counts as unsaved again.
            this.savedRevision = this.revision;
        }

        // A pending task id is passed to waitFor and then cleared, so that a later markChanged
        // schedules a new save.
        if (this.saveTask != 0) {
            this.scheduler.waitFor(this.saveTask);
            this.saveTask = 0;
        }

        if (o != null && this.settingsKey != null) {
            // The JSON text is handed to the store together with the key captured when the
            // snapshot was built.
            this.storage.renameKey(from, o.toString());
        }
    }

    private void clearAll() {
        // Unsaved changes for the current account are written before its key is cleared; without
        // this flush they would be lost when load switches accounts.
        if (this.saveTask != 0) {
            this.scheduler.waitFor(this.saveTask);
            this.saveTask = 0;
            save();
        }
        this.settingsKey = null;
        this.savedRevision = 0;
        // Both counters return to 0, so the store starts with nothing unsaved.
        this.revision = 0;
        this.channels.reset();
        this.gains.reset();
        this.contacts.reset();
        this.mutedUsers.reset();
        this.mutedChannelUsers.reset();
        this.loginServers.reset();
        if (this.recentChannelSearches != null) {
            this.recentChannelSearches.reset();
        }
        this.config = null;
        this.widgets = null;
        this.flags = 0;
        this.flagsOffset = 0;
        this.features = 0;
        this.adhocs.reset();
        this.offlineMessages = null;
        this.defaultContact = null;
    }

    private void markChanged() {
        this.revision++;
        // Schedule a deferred save unless one is already pending
        if (this.saveTask == 0) {
            // The scheduler gets this object as its callback along with 5000 and 0 as timing
            // arguments; onUpdate compares the task id it receives with this one.
            this.saveTask = this.scheduler.scheduleRepeating(5000, 0, this, "save account settings");
        }
    }

    @Override
    public void onUpdate(long task) {
        synchronized (this) {
            // Callbacks for a task id that is no longer current, for example one cleared by
            // clearAll, are ignored.
            if (task == this.saveTask) {
                // The id is cleared before saving, so a change made later schedules a new save.
                this.saveTask = 0;
                if (this.savedRevision < this.revision) {
                    save();
                }
            }
        }
    }

    private ItemList parseOfflineMessages(JSONArray joff) {
        if (joff == null) {
            return null;
        }
        ItemList res = null;
        for (int i = 0; i < joff.length(); i++) {
            JSONObject o = joff.optJSONObject(i);
            HistoryEntry h = null;
            if (o != null) {
                String user = o.optString("n");
                if (!MediaUtils.isEmpty(user)) {
                    long time = o.optLong("ts");
                    // Entries without a user name are dropped, and so are entries whose "ts" is
                    // negative.
                    if (time >= 0) h = new HistoryEntry(user, o.optBoolean("c"), time, o.optInt("t"));
                }
            }
            if (h != null) {
                // The list is created only once a valid entry appears, so input with no valid
                // entries gives null.
                if (res == null) {
                    res = new ObjectList();
                    res.trimTo(joff.length());
                }
                res.add(h);
            }
        }
        if (res != null && this.log != null) {
            this.log.warn("(ACCOUNT) Loaded " + res.size() + " offline messages");
        }
        return res;
    }

    private ItemList parseRecentChannelSearches(JSONArray rcs) {
        if (rcs == null) {
            return null;
        }
        ItemList res = null;
        // At most 25 searches are read in array order: a saved array of 40 yields its first 25.
        int maxRecentChannelsSearches = Math.min(rcs.length(), MAX_RECENT_CHANNELS);
        for (int i = 0; i < rcs.length(); i++) {
            String s = rcs.optString(i);
            if (s != null) {
                if (res == null) {
                    res = new ObjectList();
                    res.trimTo(maxRecentChannelsSearches);
                }
                res.add(s);
                if (res.size() >= maxRecentChannelsSearches) {
                    break;
                }
            }
        }
        if (res != null && this.log != null) {
            this.log.warn("(ACCOUNT) Loaded " + res.size() + " recent searches");
        }
        return res;
    }

    private void loadChannels(JSONArray jchannels) {
        this.channels.reset();
        if (jchannels == null) {
            return;
        }
        this.channels.trimTo(jchannels.length());
        for (int i = 0; i < jchannels.length(); i++) {
            JSONObject co = jchannels.optJSONObject(i);
            ConnectionState cs = null;
            if (co != null) {
                String id = co.optString("n");
                if (!MediaUtils.isEmpty(id)) {
                    // A missing "c" value loads the channel as connected.
                    cs = new ConnectionState(id, co.optBoolean("c", true));
                }
            }
            if (cs != null) {
                this.channels.add(cs);
            }
        }
        // Sorting restores the order that binary search depends on, since entries are appended in
        // document order.
        this.channels.sort(ConnectionState.getComparator());
        BufferPool.sortList(ConnectionState.getComparator(), this.channels);
        if (!this.channels.empty() && this.log != null) this.log.warn("(ACCOUNTS) Loaded " + this.channels.size() + " channels");
    }

    private boolean loadDisabledChannels(JSONArray jdc) {
        if (jdc == null) {
            return false;
        }
        this.channels.reset();
        this.channels.trimTo(jdc.length());
        boolean add = false;
        for (int i = 0; i < jdc.length(); i++) {
            String id = jdc.optString(i);
            // Names are trimmed, and blank names are skipped; every imported channel starts
            // disconnected.
            id = AccountImpl.trimOrEmpty(id);
            if (!MediaUtils.isEmpty(id)) {
                this.channels.add(new ConnectionState(id, false));
                add = true;
            }
        }
        this.channels.sort(ConnectionState.getComparator());
        BufferPool.sortList(ConnectionState.getComparator(), this.channels);
        if (this.channels.size() > 0 && this.log != null) this.log.warn("(ACCOUNTS) Imported " + this.channels.size() + " disabled channels");
        return add;
    }

    private void loadAdhocs(JSONArray jadhocs) {
        this.adhocs.reset();
        if (jadhocs == null) {
            return;
        }
        this.adhocs.trimTo(jadhocs.length());
        for (int i = 0; i < jadhocs.length(); i++) {
            JSONObject co = jadhocs.optJSONObject(i);
            Channel c = null;
            if (co != null) {
                // An entry without an "id" value is skipped.
                String id = co.optString("id", "");
                if (!MediaUtils.isEmpty(id)) {
                    c = new Channel(id, BufferPool.toList(co.opt("subscribers"), 1));
                }
            }
            if (c != null) {
                this.adhocs.add(c);
            }
        }
        this.adhocs.sort(Channel.getComparator());
        BufferPool.sortList(Channel.getComparator(), this.adhocs);
        if (!this.adhocs.empty() && this.log != null) this.log.warn("(ACCOUNTS) Loaded " + this.adhocs.size() + " adhocs");
    }

    private boolean loadGains(JSONObject jgains) {
        this.gains.reset();
        if (jgains == null) {
            return false;
        }
        this.gains.trimTo(jgains.length());
        boolean add = false;
        Iterator<String> keys = jgains.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            JSONObject go = jgains.optJSONObject(key);
            // The object's key is passed in as the gain's name; entries that fromJson rejects with
            // null are skipped.
            GainEntry e = GainEntry.fromJson(go, key);
            if (e != null) {
                this.gains.add(e);
                add = true;
            }
        }
        this.gains.sort(GainEntry.getNameComparator());
        BufferPool.sortList(GainEntry.getNameComparator(), this.gains);
        if (!this.gains.empty() && this.log != null) this.log.warn("(ACCOUNTS) Loaded " + this.gains.size() + " gain entries");
        return add;
    }

    private void loadMutedChannelUsers(JSONArray jmu) {
        this.mutedChannelUsers.reset();
        if (jmu == null) {
            return;
        }
        this.mutedChannelUsers.ensureCapacity(jmu.length());
        for (int i = 0; i < jmu.length(); i++) {
            String name = jmu.optString(i);
            if (!MediaUtils.isEmpty(name)) {
                // Sort keys are handed out in array order, starting from the current sort index
                // and increasing by one per name.
                this.mutedChannelUsers.add(new SortEntry(name, this.mutedChannelUsers.getSortIndex()));
                this.mutedChannelUsers.setSortIndex(this.mutedChannelUsers.getSortIndex() + 1);
            }
        }
        // Sorting by name restores the order that findItem and insertUnique rely on.
        Collections.sort(this.mutedChannelUsers, SortEntry.getNameComparator());
        BufferPool.sortList(SortEntry.getNameComparator(), this.mutedChannelUsers);
        if (this.mutedChannelUsers.size() > MAX_MUTED_USERS) {
            // On overflow, the list is sorted with the descending comparator and trimmed from the
            // end to 1000, then sorted by name again; markChanged makes sure the trimmed list is
            // saved.
            Collections.sort(this.mutedChannelUsers, SortEntry.getDescendingComparator());
            while (this.mutedChannelUsers.size() > MAX_MUTED_USERS) {
                this.mutedChannelUsers.remove(this.mutedChannelUsers.size() - 1);
            }
            Collections.sort(this.mutedChannelUsers, SortEntry.getNameComparator());
            markChanged();
        }
        if (!this.mutedChannelUsers.isEmpty() && this.log != null) this.log.warn("(ACCOUNTS) Loaded " + this.mutedChannelUsers.size() + " muted channel users");
    }

    private void loadContacts(JSONArray jcontacts) {
        this.contacts.reset();
        if (jcontacts == null) {
            return;
        }
        this.contacts.trimTo(jcontacts.length());
        for (int i = 0; i < jcontacts.length(); i++) {
            JSONObject ces = jcontacts.optJSONObject(i);
            // Objects that ListEntry.fromJson rejects with null are skipped.
            ListEntry e = ListEntry.fromJson(ces);
            if (e != null) {
                this.contacts.add(e);
            }
        }
        this.contacts.sort(ListEntry.getComparator());
        BufferPool.sortList(ListEntry.getComparator(), this.contacts);
        if (!this.contacts.empty() && this.log != null) this.log.warn("(ACCOUNTS) Loaded " + this.contacts.size() + " image entries");
    }

    private void loadMutedUsers(JSONArray jmu) {
        this.mutedUsers.reset();
        if (jmu == null) {
            return;
        }
        this.mutedUsers.trimTo(jmu.length());
        for (int i = 0; i < jmu.length(); i++) {
            JSONObject mus = jmu.optJSONObject(i);
            TypedName e = TypedName.fromJson(mus);
            if (e != null) {
                this.mutedUsers.add(e);
            }
        }
        this.mutedUsers.sort(TypedName.getComparator());
        BufferPool.sortList(TypedName.getComparator(), this.mutedUsers);
        if (!this.mutedUsers.empty() && this.log != null) this.log.warn("(ACCOUNTS) Loaded " + this.mutedUsers.size() + " muted users");
    }

    private void loadLoginServers(JSONArray jservers) {
        this.loginServers.reset();
        if (jservers != null) {
            this.loginServers.trimTo(jservers.length());
            for (int i = 0; i < jservers.length(); i++) {
                String s = jservers.optString(i);
                ServerAddress addr = new ServerAddress(s, false);
                // Strings that don't yield an address with a host are dropped.
                if (addr.hasHost()) {
                    this.loginServers.add(addr);
                }
            }
        }
        // Loaded servers are ordered by ServerAddress's default comparator, whereas setItems keeps
        // the caller's order.
        BufferPool.sort(ServerAddress.getDefaultComparator(), this.loginServers);
        if (!this.loginServers.empty() && this.log != null) this.log.warn("(ACCOUNTS) Loaded " + this.loginServers.size() + " login servers");
    }

    private void ensureConfig() {
        // The config object is created only on the first write, so the getters can treat null as
        // "nothing set" and save omits it.
        if (this.config == null) {
            this.config = new JSONObject();
        }
    }
}
