/*
 * Holds the state shared by every kind of list entry: presence status, flag masks, a profile
 * object and four message lists (pending, queued, sent, blocked) that are guarded by the
 * instance's own monitor. Status changes wait in a single Snapshot slot. The enter and request
 * methods fill the slot only when it is empty, and applyStateFlag empties it when the kind
 * matches. Changes to the queued list are reported to an optional DirtyCounter after the lock is
 * released. Identity is the key, a hex hash of a type prefix and the lower-cased name, which
 * equals and hashCode both use. Copy and JSON methods move fields between instances.
 */
package app.contacts;

import app.history.HistoryItem;
import app.collections.DirtyCounter;
import app.collections.FlagHolder;
import app.collections.ItemList;
import app.collections.StringUtils;
import app.codec.Verifier;
import app.picture.cache.Contact;
import app.transport.ServerAddress;

import app.util.BufferPool;

import com.seldezo.client.core.messages.MessageAction;
import com.seldezo.platform.ObjectList;
import com.seldezo.platform.Strings;
import com.seldezo.platform.TimeUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

// A ContactItem is the app.contacts.Contact of the lists (Contact.fromJson makes User, Channel,
// Group and AdhocConversation; screens take them as Contact): name and type are Contact's fields.
public abstract class ContactItem extends app.contacts.Contact {

	/**
	 * createHistory is called from this constructor, so a subclass override runs before that
	 * subclass's own field initializers and sees those fields unset.
	 */
	public ContactItem(int type) {
		super(type);
		this.type = type;
		this.history = createHistory();
	}

	/**
	 * Null rather than empty, because setDisplayName stores an empty string as null.
	 */
	protected String displayName;
	/**
	 * The profile object; its timestamp is compared with position to tell whether the loaded
	 * profile is current.
	 */
	protected Contact history;
	/**
	 * Receives increment, decrement and markDirty for queued-list changes, always called after the
	 * monitor is released.
	 */
	private DirtyCounter listener;
	protected boolean visible;
	/**
	 * Kept by setStatus within 0 to 6, the values statusName names.
	 */
	protected int status = 0;
	protected int permissions;
	protected int missedCount = 0;
	/**
	 * The unread count as set through setUnreadCount, independent of the size of pendingMessages.
	 */
	protected int pendingCount;
	protected long lastOpenedTime;
	protected long lastSeenTime;
	/**
	 * ServerAddress entries, sorted by the default comparator when set through setMembers.
	 */
	protected ItemList members;
	protected ServerAddress lastMessage;
	/**
	 * Each list stays null until its first add; pending takes every added item, queued only those
	 * added as read and not hidden.
	 */
	protected ItemList pendingMessages;
	protected ItemList queuedMessages;
	private ItemList sentMessages;
	/**
	 * Filled by addToPending and drained by takeBlockedMessages.
	 */
	private ItemList blockedMessages;
	protected int sortOrder = 0;
	/**
	 * The profile timestamp last applied by applyHistory; 0 means none, and 1 counts as current in
	 * isHistoryCurrent.
	 */
	protected long position;
	protected long features;
	protected long optionFlags;
	/**
	 * Processors run by notifyListeners and dropped once they report ready.
	 */
	private final Set<Processor> observers = new HashSet<>();
	/**
	 * Rebuilt by setFlagsA from features bit 0x1000; the list object itself is never replaced, so
	 * copies clear it and refill it.
	 */
	private final List<ContactAction> tags = new ArrayList<ContactAction>();
	protected int version;
	protected boolean muted = false;
	protected boolean notifyEnabled = true;
	protected Verifier groupInfo;
	protected boolean locked = false;
	protected String key;
	protected int stateFlags;
	protected int imageCapability;
	/**
	 * At most one pending state snapshot; most status checks and the can* methods read it.
	 */
	protected Snapshot state;
	/**
	 * Distinct single bits, so several flags can be combined in stateFlags.
	 */
	protected static final int FLAG_MUTED = 1;
	protected static final int FLAG_TALKING = 2;
	protected static final int FLAG_PINNED = 4;
	protected static final int FLAG_RESTRICTED = 8;
	protected static final int FLAG_FAVORITE = 16;
	protected static final int FLAG_ARCHIVED = 32;

	/**
	 * Types 1, 3 and 4 get a prefix and other types get none, so a user and a channel with the
	 * same name get different keys. Lower-casing makes "Bob" and "bob" share a key, for example
	 * "channel\bob" for a channel, before it is hashed.
	 */
	public static String makeKey(String name, int contactType) {
		StringBuilder sb = new StringBuilder("");
		switch (contactType) {
			case 1:
				sb.append("channel\\");
				break;
			case 3:
				sb.append("group\\");
				break;
			case 4:
				sb.append("adhoc\\");
				break;
		}
		sb.append(Strings.lowerCase(name));
		return StringUtils.hashToHex(sb.toString());
	}

	/**
	 * Drops the pending, queued and blocked lists but keeps the sent list; the listener is told
	 * only if the queued list held items, and only after the lock is released.
	 */
	private void resetPending() {
		boolean dirty = false;
		synchronized (this) {
			pendingMessages = null;
			if ((queuedMessages != null) && !queuedMessages.empty()) {
				dirty = true;
			}
			queuedMessages = null;
			blockedMessages = null;
		}
		if (dirty && (listener != null)) {
			listener.markDirty();
		}
	}

	public String getName() {
		return name;
	}

	/** The name as the server knows it (ids, keys, requests), never a display form. */
	public String getRawName() {
		return name;
	}

	public String getFullName() {
		return name;
	}

	public String getDisplayName() {
		return this.displayName;
	}

	/**
	 * Falls back from a non-empty display name to the name, then to "", so the result is never
	 * null.
	 */
	public String getTitle() {
		return !Strings.isEmpty(this.displayName) ?
			this.displayName :
			(this.name != null) ? this.name : "";
	}

	public int getType() {
		return this.type;
	}

	public boolean isMuted() {
		return muted;
	}

	public boolean isLocked() {
		return this.locked;
	}

	public boolean isNotifyEnabled() {
		return notifyEnabled;
	}

	public long getPosition() {
		return this.position;
	}

	public boolean matchesName(String name) {
		return equalsIgnoreCase(this.name, name);
	}

	public boolean sameNameAs(String name) {
		return equalsIgnoreCase(this.name, name);
	}

	/**
	 * These checks, unlike isOffline, read the kind of the pending state snapshot rather than
	 * status, so they are true only while a snapshot of that kind waits.
	 */
	public boolean isStandby() {
		return hasState(1);
	}

	/** Presence status 0 is offline. */
	public boolean isOffline() {
		return this.status == 0;
	}

	public boolean isOnline() {
		return hasState(2);
	}

	public boolean isBusy() {
		return hasState(3);
	}

	public boolean isConnecting() {
		return hasState(6);
	}

	public boolean isAway() {
		return hasState(4);
	}

	public boolean isHeadphones() {
		return hasState(5);
	}

	/**
	 * With no kind-2 snapshot waiting, stored statuses 1 to 5 count as online; 0 and 6 do not. For
	 * example, status 6 (connecting) gives false.
	 */
	public boolean isOnlineStatus() {
		if (!isOnline()) {
			int status = this.status;
			return status == 2 || status == 3 || status == 4 || status == 5 || status == 1;
		}
		return false;
	}

	/**
	 * The copy is made under the lock so the caller can iterate without holding it; null means the
	 * list was never created, while an emptied list yields an empty copy.
	 */
	public ItemList copyPendingMessages() {
		synchronized (this) {
			if (this.pendingMessages != null) {
				ObjectList tmp = new ObjectList();
				tmp.mergeFrom(this.pendingMessages);
				return tmp;
			}
		}
		return null;
	}

	/**
	 * Unlike copyPendingMessages, this returns null for an empty list as well as a missing one.
	 */
	public synchronized ItemList getQueuedCopy() {
		if ((this.queuedMessages != null) && !queuedMessages.empty()) {
			ObjectList tmp = new ObjectList();
			tmp.mergeFrom(this.queuedMessages);
			return tmp;
		}
		return null;
	}

	/**
	 * Marks each queued item unread before emptying the list, which is kept rather than set to
	 * null; it returns whether anything was queued.
	 */
	public boolean resetQueued() {
		boolean dirty = false;
		synchronized (this) {
			if ((this.queuedMessages != null) && !queuedMessages.empty()) {
				dirty = true;
				for (int i = 0; i < queuedMessages.size(); i++) {
					((HistoryItem) queuedMessages.get(i)).setRead(false);
				}
				queuedMessages.reset();
			}
		}
		if (dirty && (listener != null)) {
			listener.markDirty();
		}
		return dirty;
	}

	public int getQueuedCount() {
		synchronized (this) {
			return (queuedMessages != null) ? queuedMessages.size() : 0;
		}
	}

	/**
	 * Empties the list but keeps it, and reports true only if it held items.
	 */
	public synchronized boolean clearSent() {
		synchronized (this) {
			if ((this.sentMessages != null) && !sentMessages.empty()) {
				sentMessages.reset();
				return true;
			}
			return false;
		}
	}

	/**
	 * Returns null only when no sent item was ever added; an emptied list gives an empty copy.
	 */
	public synchronized ItemList getSentCopy() {
		if (this.sentMessages == null) {
			return null;
		}
		ObjectList tmp = new ObjectList();
		tmp.mergeFrom(this.sentMessages);
		return tmp;
	}

	public synchronized void clearBlockedMessages() {
		this.blockedMessages = null;
	}

	/**
	 * Counts the pendingMessages list, unlike getUnreadCount, which returns the stored
	 * pendingCount.
	 */
	public int getPendingCount() {
		synchronized (this) {
			synchronized (this) {
				return (pendingMessages != null) ? pendingMessages.size() : 0;
			}
		}
	}

	/**
	 * A channel (type 1) with exactly one member: that member (the channel's server) wins over
	 * lastMessage.
	 */
	public ServerAddress getMainMessage() {
		// Reading members once into a local keeps the size check and the get on the same list even
		// if setMembers replaces it meanwhile.
		ItemList tmp = this.members;
		if ((tmp != null) && (tmp.size() == 1) && (this.type == 1)) {
			return (ServerAddress) tmp.get(0);
		}
		return lastMessage;
	}

	public ServerAddress getLastMessage() {
		return this.lastMessage;
	}

	public ItemList getMembers() {
		return this.members;
	}

	public List<ContactAction> getTags() {
		return this.tags;
	}

	/**
	 * An immutable empty list, unlike getTags, which returns the live tag list.
	 */
	public List<ContactAction> getNoTags() {
		return Collections.emptyList();
	}

	/**
	 * Tests FLAG_MUTED in stateFlags, which is separate from the muted field behind isMuted.
	 */
	public boolean isNotSilenced() {
		return (stateFlags & FLAG_MUTED) == 0;
	}

	public boolean isNotArchived() {
		return (stateFlags & FLAG_ARCHIVED) == 0;
	}

	public boolean isNotLive() {
		return (stateFlags & FLAG_TALKING) == 0;
	}

	public boolean hasSameStatus(ContactItem item) {
		return ((item != null) && (item.status == this.status));
	}

	/**
	 * These setters consume a waiting snapshot of the matching kind: with copy true it is reset
	 * and discarded, otherwise it is applied to this item. They return false when no such snapshot
	 * waits.
	 */
	public boolean setOnline(boolean copy) {
		return applyStateFlag(2, copy);
	}

	public boolean setBusy(boolean copy) {
		return applyStateFlag(3, copy);
	}

	/**
	 * Storing empty as null lets getTitle and matchesFilter treat an empty name as absent.
	 */
	public void setDisplayName(String value) {
		displayName = ((value == null) || (value.length() == 0)) ? null : value;
	}

	public boolean setStandby(boolean copy) {
		return applyStateFlag(1, copy);
	}

	public boolean setAway(boolean copy) {
		return applyStateFlag(4, copy);
	}

	public boolean setHeadphones(boolean copy) {
		return applyStateFlag(5, copy);
	}

	public boolean setConnecting(boolean copy) {
		return applyStateFlag(6, copy);
	}

	/**
	 * True when the entry was opened after it was last seen; otherwise true only if the later of
	 * the two times lies within 60,000 ms of now. For example, opened and seen two minutes ago
	 * gives false.
	 */
	public boolean isRecentlyActive() {
		if (this.lastOpenedTime > this.lastSeenTime) {
			return true;
		}
		long last = Math.max(this.lastOpenedTime, this.lastSeenTime);
		return (last + 1000 * 60 > TimeUtils.getDeviceTimeBase());
	}

	public boolean isVisible() {
		return this.visible;
	}

	/** The talk page's actions menu labels its mute row by it: the contact's mute mark (isVisible). */
	@Override
	public boolean isStarred() {
		return this.visible;
	}

	public void markSeenNow() {
		this.lastSeenTime = TimeUtils.getDeviceTimeBase();
	}

	public void markOpenedNow() {
		this.lastOpenedTime = TimeUtils.getDeviceTimeBase();
	}

	/**
	 * Not derived from the message lists; it is whatever setUnreadCount or copyInto last stored.
	 */
	public int getUnreadCount() {
		return pendingCount;
	}

	public void setUnreadCount(int pendingCount) {
		this.pendingCount = pendingCount;
	}

	public int getMissedCount() {
		return this.missedCount;
	}

	/**
	 * The profile's timestamp, or 0 when there is no profile.
	 */
	public long getHistoryLength() {
		return (this.history != null) ? this.history.getTimestamp() : 0L;
	}

	/**
	 * A position of 1 counts as current on its own. Otherwise the profile's timestamp must be
	 * above 1 and equal to position: position 5 with timestamp 5 is current, and position 0 with
	 * timestamp 0 is not.
	 */
	public boolean isHistoryCurrent() {
		if (this.position != 1L) {
			Contact history = this.history;
			if ((history == null) || (history.getTimestamp() <= 1L) || (this.position != this.history.getTimestamp())) {
				return false;
			}
		}
		return true;
	}

	public abstract String getTypeLabel();

	@Override
	public abstract ContactItem clone();

	/**
	 * Each copy is taken under this item's lock and then stored under the other item's lock, so
	 * the two monitors are never held together. The blocked copy comes from
	 * getPendingMessagesCopy. The profile and the state snapshot are shared by reference, and the
	 * method returns false in every case.
	 */
	public boolean copyPendingTo(ContactItem item) {
		if (item == null) {
			return false;
		}
		ItemList tmp1 = copyPendingMessages();
		ItemList tmp2 = getQueuedCopy();
		ItemList tmp3 = getPendingMessagesCopy();
		ItemList tmp4 = getSentCopy();
		synchronized (item) {
			item.pendingMessages = tmp1;
			item.queuedMessages = tmp2;
			item.blockedMessages = tmp3;
			item.sentMessages = tmp4;
		}
		item.lastOpenedTime = this.lastOpenedTime;
		item.lastSeenTime = this.lastSeenTime;
		item.history = this.history;
		item.position = this.position;
		item.state = this.state;
		item.sortOrder = this.sortOrder;
		item.visible = this.visible;
		item.locked = this.locked;
		return false;
	}

	/**
	 * Copies identity (key, name, display name) plus the core fields, then the message lists and
	 * times through copyPendingTo; members, lastMessage and groupInfo are shared by reference.
	 */
	protected void copyInto(ContactItem item) {
		if (item == null) {
			return;
		}
		item.key = this.key;
		item.name = this.name;
		item.displayName = this.displayName;
		item.notifyEnabled = this.notifyEnabled;
		item.visible = this.visible;
		item.status = this.status;
		item.permissions = this.permissions;
		item.pendingCount = this.pendingCount;
		item.features = this.features;
		item.tags.clear();
		item.tags.addAll(this.tags);
		item.optionFlags = this.optionFlags;
		item.stateFlags = stateFlags;
		item.members = this.members;
		item.lastMessage = this.lastMessage;
		item.mask = this.mask;
		item.missedCount = this.missedCount;
		item.groupInfo = this.groupInfo;
		item.version = this.version;
		copyPendingTo(item);
	}

	/**
	 * Like copyInto, but without identity, display name, notify and visibility settings, message
	 * lists or times.
	 */
	public void copyCoreTo(ContactItem item) {
		if (item == null) {
			return;
		}
		item.status = this.status;
		item.permissions = this.permissions;
		item.pendingCount = this.pendingCount;
		item.features = this.features;
		item.tags.clear();
		item.tags.addAll(this.tags);
		item.optionFlags = this.optionFlags;
		item.stateFlags = stateFlags;
		item.members = this.members;
		item.lastMessage = this.lastMessage;
		item.mask = this.mask;
		item.missedCount = this.missedCount;
		item.groupInfo = this.groupInfo;
		item.version = this.version;
	}

	/**
	 * Leaves type, stateFlags, visible, locked, muted, the state snapshot and the sent list
	 * untouched; the profile object is kept and reset in place.
	 */
	public void resetFields() {
		this.name = null;
		this.key = null;
		this.cachedId = null;
		this.displayName = null;
		this.status = 0;
		this.permissions = 0;
		this.pendingCount = 0;
		this.features = 0L;
		this.optionFlags = 0L;
		this.members = null;
		this.lastMessage = null;
		this.mask = 0;
		this.missedCount = 0;
		this.groupInfo = null;
		this.version = 0;
		this.sortOrder = 0;
		resetPending();
		this.lastOpenedTime = 0L;
		this.lastSeenTime = 0L;
		Contact history = this.history;
		if (history != null) {
			history.reset();
		}
		this.position = 0L;
		this.tags.clear();
	}

	/**
	 * Clearing the cached key makes getKey hash the new name, which also changes hashCode.
	 */
	public void setName(String name) {
		this.name = name;
		this.key = null;
	}

	/**
	 * Channels, groups and adhoc conversations accept 0 to 6, users 0 to 5, and out-of-range
	 * values become 0; other types are stored unchecked. For example, a user given 6 ends up 0,
	 * while a channel keeps it.
	 */
	public void setStatus(int value) {
		int status = value;
		switch (this.type) {
			case 1:
			case 3:
			case 4:
				if ((status < 0) || (status > 6)) {
					status = 0;
				}
				break;
			case 0:
				if ((status < 0) || (status > 5)) {
					status = 0;
				}
				break;
		}
		this.status = status;
		// Contact's presence checks (isStateActive, isBusyState ...) read the same status.
		this.presenceStatus = status;
		// Going offline also drops the group info.
		if (this.status == 0) {
			this.groupInfo = null;
		}
	}

	public int getStatus() {
		// Reports 0 while a kind-2 snapshot waits; getEffectiveStatus gives the stored value.
		return isOnline() ? 0 : this.status;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public int getSortOrder() {
		return this.sortOrder;
	}

	public int getPermissions() {
		return (this.permissions);
	}

	public void setPermissions(int permissions) {
		this.permissions = permissions;
	}

	public boolean isNotFlagFour() {
		return (stateFlags & FLAG_PINNED) == 0;
	}

	public void markPinned() {
		stateFlags |= FLAG_PINNED;
	}

	public boolean isNotFlagTen() {
		return (stateFlags & FLAG_FAVORITE) == 0;
	}

	public void markFavorite() {
		stateFlags |= FLAG_FAVORITE;
	}

	public boolean isNotRestricted() {
		return (stateFlags & FLAG_RESTRICTED) == 0;
	}

	public void markRestricted() {
		stateFlags |= FLAG_RESTRICTED;
	}

	public void markMuted() {
		stateFlags |= FLAG_MUTED;
	}

	public boolean isMarked() {
		return (this.features & 0x0000000000000010L) != 0;
	}

	public void markArchived() {
		stateFlags |= FLAG_ARCHIVED;
	}

	public void markTalking() {
		stateFlags |= FLAG_TALKING;
	}

	/**
	 * The slot is emptied before the snapshot is reset or applied, so during apply the item
	 * already reports no pending state.
	 */
	protected boolean applyStateFlag(int expected, boolean copy) {
		if ((this.state != null) && (this.state.getKind() == expected)) {
			Snapshot local = this.state;
			this.state = null;
			if (copy) {
				local.reset();
				return true;
			}
			local.apply(this);
			return true;
		}
		return false;
	}

	/**
	 * Moves the snapshot: the other item is left with none, and any snapshot this item held is
	 * replaced.
	 */
	public void takeState(ContactItem item) {
		if (item != null) {
			this.state = item.state;
			item.state = null;
		}
	}

	/**
	 * setStatus(0) also drops the group info; without retainFlags, stateFlags and the blocked list
	 * are cleared under the lock.
	 */
	public void reset(boolean retainFlags) {
		setStatus(0);
		if (!retainFlags) {
			synchronized (this) {
				stateFlags = 0;
				blockedMessages = null;
			}
		}
	}

	/**
	 * With no snapshot waiting, sending, calling and receiving are allowed; otherwise the snapshot
	 * decides.
	 */
	public boolean canSend() {
		return (this.state == null) || (this.state.isActive());
	}

	public boolean canShowInList() {
		return true;
	}

	public boolean canCall() {
		return (this.state == null) || (this.state.isNotNoop());
	}

	public boolean canReceive() {
		return (this.state == null) || (this.state.isRunnable());
	}

	public boolean hasVoiceMessages() {
		return getTags().contains(ContactAction.DIRECT_VOICE_MESSAGE);
	}

	public boolean hasNoVoice() {
		// False only when both tags are present; setFlagsA adds them together, so in practice this
		// follows features bit 0x1000.
		return !(getTags().contains(ContactAction.DIRECT_VOICE_MESSAGE) && getTags().contains(ContactAction.DIRECT_NON_VOICE_MESSAGE));
	}

	// Number of sent items, not counting the given one if it is among them.
	public synchronized int countSentBefore(HistoryItem newItem) {
		if (this.sentMessages == null) {
			return 0;
		}
		int count = this.sentMessages.size();
		if ((count > 0) && (newItem != null)) {
			// Matched by id through the id comparator, not by object identity.
			HistoryItem oldItem = (HistoryItem) BufferPool.find(HistoryItem.getIdComparator(),
					this.sentMessages, newItem);
			if (oldItem != null) {
				count--;
			}
		}
		return count;
	}

	public void addListener(Processor processor) {
		synchronized (observers) {
			observers.add(processor);
		}
	}

	/**
	 * Ready processors are collected and removed after the loop, because removing from a HashSet
	 * while iterating it would throw.
	 */
	public void notifyListeners() {
		synchronized (observers) {
			ArrayList<Processor> del = new ArrayList<>();
			for (Processor observer : observers) {
				observer.handle(this);
				if (observer.isReady()) {
					del.add(observer);
				}
			}
			for (Processor observer : del) {
				observers.remove(observer);
			}
		}
	}

	/**
	 * Package-private, so only subclasses in this package can implement it.
	 */
	abstract Contact createHistory();

	/** The profile's about text; channels and groups give their own description. */
	@Override
	public String getDescription() {
		return (history != null) ? history.getAbout() : null;
	}

	/** The presence status as stored (0 offline, 1 standby, 2 online ... 6 connecting). */
	public int getEffectiveStatus() {
		return this.status;
	}

	/** Contact's state goes along (queues, acks, timeline, read marker); channels add their flags. */
	public void copyStateTo(ContactItem item) {
		super.copyStateTo(item);
	}

	/** Only channels carry a dispatch call list, so other entries never have a call. */
	public boolean hasNoCall() {
		return true;
	}

	/** Status restrictions are channel flags; other entries have none. */
	public boolean isStatusRestricted() {
		return false;
	}

	/** True while no profile is loaded (a profile timestamp of 0 means not loaded). */
	public boolean isProfileEmpty() {
		return (this.history == null) || (this.history.getTimestamp() == 0L);
	}

	/** Images go both ways unless a channel's permissions or profile say otherwise. */
	public boolean isImage(boolean outgoing) {
		return true;
	}

	/** Only channels reconnect after waiting in status 6. */
	public boolean checkReconnect(FlagHolder flag) {
		return false;
	}

	/** Only channels hold a status that runs out with time (a block until its expiry time). */
	public boolean refreshStatus() {
		return false;
	}

	public boolean isChannel() {
		return false;
	}

	/** Conversations sort by this time: when the entry was last seen (adhoc: when invited). */
	public long getSortTime() {
		return this.lastSeenTime;
	}

	/** The entry's time among timed items (recents, retention): its sort time. */
	@Override
	public long getTimeMillis() {
		return getSortTime();
	}

	/** Number of members (groups keep their own member list). */
	public int getMemberCount() {
		// A local read keeps the null check and the size on the same list.
		ItemList list = this.members;
		return (list != null) ? list.size() : 0;
	}

	/** Nothing can be sent to the entry (the news bot; channels while listen-only). */
	public boolean isReadOnly() {
		return false;
	}

	/** The send checks' name for isReadOnly (adhoc conversations never are). */
	public boolean isListenOnly() {
		return isReadOnly();
	}

	/** The entry's profile (the history object createHistory makes). */
	public Contact getProfile() {
		return this.history;
	}

	/** Gives the entry a profile (the own row in a ranking takes the account's profile). */
	public void setProfile(Contact profile) {
		this.history = profile;
	}

	/** Built into the app rather than the user's list (the news bot). */
	public boolean isBuiltIn() {
		return false;
	}

	/** A name shown instead of the display name; none unless built in. */
	public String getFixedName() {
		return null;
	}

	/** The actions offered for the entry: all of them unless a kind leaves some out. */
	public List<ContactAction> getContactActions() {
		// A fresh mutable list on each call, so callers may remove entries.
		return new ArrayList<ContactAction>(Arrays.asList(ContactAction.values()));
	}

	/** The actions offered on the entry's messages: all of them unless a kind leaves some out. */
	public List<MessageAction> getMessageActions() {
		return new ArrayList<MessageAction>(Arrays.asList(MessageAction.values()));
	}

	/** Users must accept our authorization request; other entries need none. */
	public boolean isAuthorized() {
		return true;
	}

	/**
	 * Image capability from the status: users 0 unknown, 1 unsupported, 2 supported; channels 1
	 * default, 2 open, 3 premoderated, 4 admins only (adhoc conversations always 2).
	 */
	public int getImagesMode() {
		return this.imageCapability;
	}

	public void setImageCapability(int value) {
		this.imageCapability = value;
	}

	/** Marked pinned (see markPinned); channels keep their own pinned flag. */
	public boolean isPinned() {
		return (this.stateFlags & FLAG_PINNED) != 0;
	}

	/** Marked a favourite (see markFavorite). */
	public boolean isFavorite() {
		return (this.stateFlags & FLAG_FAVORITE) != 0;
	}

	public Contact getHistory() {
		return this.history;
	}

	public void setFilter(int flags) {
		this.mask = flags;
	}

	public boolean hasMask(int flags) {
		// True if any of the given bits is set: mask 0b0110 with flags 0b0010 gives true.
		return ((flags & this.mask) != 0);
	}

	public void setLastMessage(ServerAddress message) {
		this.lastMessage = message;
	}

	/**
	 * Creates the list on first use; the result is what BufferPool.add reports for the id-ordered
	 * insert.
	 */
	public synchronized boolean addSent(HistoryItem item) {
		if (item == null) {
			return false;
		}
		synchronized (this) {
			if (this.sentMessages == null) {
				this.sentMessages = new ObjectList();
			}
			return BufferPool.add(HistoryItem.getIdComparator(),
					this.sentMessages, item);
		}
	}

	/**
	 * Removes the sent item with the same id and reports whether one was there.
	 */
	public synchronized boolean containsSent(HistoryItem item) {
		if ((item == null) || (this.sentMessages == null)) {
			return false;
		}
		synchronized (this) {
			return BufferPool.remove(HistoryItem.getIdComparator(), this.sentMessages, item) != null;
		}
	}

	/**
	 * Unlike loadHistory, a null source reaches applyHistory and clears the position.
	 */
	public boolean updateHistory(Contact contact) {
		return applyHistory(contact, false);
	}

	public boolean loadHistory(Contact contact) {
		if (contact == null) {
			return false;
		}
		return applyHistory(contact, true);
	}

	/**
	 * With a profile, a source timestamp above 1 is synced and becomes the position, though a
	 * first load ignores one not newer than position; a missing source or timestamp of 1 or less
	 * resets position to 0. Without a profile, position simply follows the source timestamp, only
	 * forward on first load. For example, position 7 with loadHistory at 5 changes nothing, while
	 * updateHistory at 5 syncs and sets position 5.
	 */
	private boolean applyHistory(Contact source, boolean firstLoad) {
		long incomingHistory = 0;
		boolean changed = false;
		if (this.history != null) {
			if ((source != null) && (source.getTimestamp() > 1)) {
				if (firstLoad && (source.getTimestamp() <= this.position)) {
					changed = false;
				} else {
					changed = this.history.syncIfChanged(source);
					this.position = source.getTimestamp();
				}
			} else {
				changed = this.position >= 1;
				this.position = 0;
			}
			if (changed) {
				// Keeps the profile named after this entry after a sync or reset.
				this.history.setName(this.name);
			}
		} else {
			if (source != null) {
				incomingHistory = source.getTimestamp();
			}
			changed = (incomingHistory != this.position) && (!firstLoad || (incomingHistory > this.position));
			if (changed) {
				this.position = incomingHistory;
			}
		}
		return changed;
	}

	public void resetHistory() {
		if (this.history != null) {
			this.history.reset();
			this.history.setName(this.name);
		}
		this.position = 0L;
	}

	/**
	 * Every item goes into pending with its read flag set to markAsRead; items marked read and not
	 * hidden also go into queued. The changed flag and the listener react only to a queued add,
	 * while the return value reports the pending add.
	 */
	public boolean addPending(HistoryItem newItem, FlagHolder changed, boolean markAsRead) {
		boolean addAsPending = false;
		boolean addAsQueued = false;
		if (newItem != null) {
			synchronized (this) {
				if (this.pendingMessages == null) {
					this.pendingMessages = new ObjectList();
				}
				newItem.setRead(markAsRead);
				addAsPending = BufferPool.add(HistoryItem.getIdComparator(),
						this.pendingMessages, newItem);
				if (markAsRead && !newItem.isHidden()) {
					newItem.setHidden(false);
					if (this.queuedMessages == null) {
						this.queuedMessages = new ObjectList();
					}
					addAsQueued = BufferPool.add(HistoryItem.getIdComparator(),
							this.queuedMessages, newItem);
				}
			}
		}
		if (addAsQueued) {
			if (changed != null) {
				changed.setValue(true);
			}
			if (listener != null) {
				listener.increment();
			}
		}
		return addAsPending;
	}

	/**
	 * The subject is marked unread even if neither list holds it. Only a queued removal sets
	 * changed and decrements the listener, mirroring addPending.
	 */
	public boolean removeFromPending(HistoryItem subject, FlagHolder changed) {
		boolean removeFromPending = false;
		boolean removeFromQueued = false;
		if (subject != null) {
			subject.setRead(false);
			synchronized (this) {
				if ((this.pendingMessages != null) && !this.pendingMessages.empty()) {
					removeFromPending = BufferPool.remove(HistoryItem.getIdComparator(),
							this.pendingMessages, subject) != null;
				}
				if ((this.queuedMessages != null) && !this.queuedMessages.empty()) {
					removeFromQueued = BufferPool.remove(HistoryItem.getIdComparator(),
							this.queuedMessages, subject) != null;
				}
			}
		}
		if (removeFromQueued) {
			if (changed != null) {
				changed.setValue(true);
			}
			if (listener != null) {
				listener.decrement();
			}
		}
		return removeFromPending;
	}

	/**
	 * Both lists are emptied rather than set to null; the listener gets one markDirty instead of a
	 * decrement per item, and the result reports only whether pending held items.
	 */
	public boolean clearPendingAll(FlagHolder changed) {
		boolean targeted = false;
		boolean modified = false;
		synchronized (this) {
			if ((this.pendingMessages != null) && !this.pendingMessages.empty()) {
				this.pendingMessages.reset();
				modified = true;
			}
			if ((this.queuedMessages != null) && !this.queuedMessages.empty()) {
				targeted = true;
				this.queuedMessages.reset();
			}
		}
		if (targeted) {
			if (listener != null) {
				listener.markDirty();
			}
			if (changed != null) {
				changed.setValue(true);
			}
		}
		return modified;
	}

	/**
	 * Compares type and case-insensitive name directly, while equals compares keys built from the
	 * same two values.
	 */
	public boolean sameIdentity(ContactItem contact) {
		return (contact != null) && ((contact == this) || ((this.type == contact.type)
				&& equalsIgnoreCase(this.name, contact.name)));
	}

	public boolean matchesType(int sameType, String sameName) {
		return ((sameType == this.type) && equalsIgnoreCase(this.name, sameName));
	}

	public void setGroupInfo(Verifier info) {
		groupInfo = info;
	}

	public Verifier getGroupInfo() {
		return this.groupInfo;
	}

	public static String statusName(int status) {
		switch (status) {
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

	/**
	 * conversation_name is written only for adhoc conversations (type 4), the only case fromJson
	 * reads it; a JSONException leaves whatever was already put.
	 */
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("name", name);
			json.put("type", type);
			if (type == 4) {
				json.put("conversation_name", displayName);
			}
		} catch (JSONException e) {
		}
		return json;
	}

	/**
	 * Creates the right entity based on the description in the JSON object.
	 */
	public static ContactItem fromJson(JSONObject json) {
		// Returns null for a missing or empty name and for any type other than 0, 1, 3 or 4;
		// restored entries start with notifications off.
		ContactItem res = null;
		if (json != null) {
			String name = json.optString("name");
			if (!Strings.isEmpty(name)) {
				int type = json.optInt("type");
				switch (type) {
					case 0:
						res = new User(name);
						break;
					case 1:
						res = new Channel(name);
						break;
					case 3:
						res = new Group(name, true);
						break;
					case 4:
						res = new AdhocConversation(name, json.optString("conversation_name"));
						break;
				}
				if (res != null) {
					res.notifyEnabled = false;
				}
			}
		}

		return res;
	}

	public JSONObject getExtraJson() {
		return null;
	}

	/**
	 * Null counts as the empty string, so null and "" compare equal.
	 */
	public static boolean equalsIgnoreCase(String s1, String s2) {
		return StringUtils.compareIgnoreCase(s1 != null ? s1 : "", s2 != null ? s2 : "") == 0;
	}

	public boolean matchesKey(String key) {
		return (key != null) && getKey().equals(key);
	}

	/**
	 * Computed lazily and cached; setName and resetFields clear it so it is rebuilt from the
	 * current name.
	 */
	public String getKey() {
		if (key == null) {
			key = makeKey(name, type);
		}
		return key;
	}

	public boolean isOpenable() {
		return false;
	}

	public boolean isFeatureBit0Set() {
		return (this.features & 0x0000000000000001L) != 0;
	}

	public boolean isFeatureBit2Set() {
		return (this.features & 0x0000000000000004L) != 0;
	}

	public boolean isSilent() {
		return (this.features & 0x0000000000000200L) != 0;
	}

	/**
	 * Reads optionFlags, a different mask from the features bit of the same value that isSilent
	 * tests.
	 */
	public boolean isDirectOnly() {
		return (this.optionFlags & 0x0000000000000200) != 0;
	}

	public boolean isGroupLike() {
		return false;
	}

	public boolean isActive() {
		return isEnabled();
	}

	public boolean isAvailable() {
		// True when the unread count is positive or permission bit 0x10000 is clear.
		return (this.pendingCount > 0) || ((this.permissions & 0x00010000) == 0);
	}

	public boolean isEnabled() {
		return false;
	}

	/** Items without an enabled state of their own (isEnabled always false) stay disabled. */
	public void setEnabled(boolean enabled) {
	}

	public boolean isSelectable() {
		return true;
	}

	public boolean supportsVoice() {
		return false;
	}

	/** Whether texts can go to this contact as they are; the kinds that take texts say so. */
	public boolean supportsText() {
		return false;
	}

	public boolean isHittable() {
		return false;
	}

	public boolean isRecent() {
		return (this.features & 0x0000000000000002) != 0;
	}

	public boolean isCustom() {
		return false;
	}

	public boolean isFlagEight(boolean strict) {
		return (this.features & 0x0000000000000008) != 0;
	}

	public boolean setVisible(boolean visible) {
		if (this.visible != visible) {
			this.visible = visible;
			return true;
		}
		return false;
	}

	public static boolean sameName(ContactItem item1, ContactItem item2) {
		return equalsIgnoreCase(item1 != null ? item1.name : null, item2 != null ? item2.name : null);
	}

	public boolean handleEvent(FlagHolder handled) {
		return false;
	}

	public void onSetActive(boolean active) {
	}

	public static boolean isLinuxoid(String name) {
		// A case-insensitive check of the first eight characters: "LinuxoidBot" matches, and
		// "linux" is too short.
		return (name != null) && (name.length() >= 8) && (StringUtils.compareRegionIgnoreCase(name, 0, "linuxoid", 0, 8) == 0);
	}

	public static boolean sameNameAsString(ContactItem item, String name) {
		return equalsIgnoreCase(item != null ? item.name : null, name);
	}

	public void clearFlags() {
		this.stateFlags = 0;
	}

	public synchronized void removeByType(int kind) {
		if (this.blockedMessages == null) {
			return;
		}
		// Walking backwards keeps the indices of items not yet visited valid after a removal.
		for (int i = this.blockedMessages.size() - 1; i >= 0; i--) {
			HistoryItem blockedItem = (HistoryItem) this.blockedMessages.get(i);
			if (blockedItem.getKindCode() == kind) {
				this.blockedMessages.remove(i);
			}
		}
	}

	public boolean needsAck() {
		if (!isOnlineStatus()) {
			return false;
		}
		// With no kind-2 snapshot waiting, true for statuses 2 to 5 and false for standby (1).
		return !(this.status == 1);
	}

	public ItemList takeBlockedMessages() {
		// The flags are read before the lock is taken.
		int flags = this.stateFlags;
		ItemList result = null;
		synchronized (this) {
			// With no state flags, or when needsAck holds, the whole list is handed over.
			// Otherwise only items whose channel type shares no bit with stateFlags are taken:
			// with stateFlags 1, an item of channel type 2 goes and one of type 3 stays.
			if ((flags == 0) || needsAck()) {
				result = this.blockedMessages;
				this.blockedMessages = null;
			} else {
				if (this.blockedMessages != null) {
					for (int i = this.blockedMessages.size() - 1; i >= 0; i--) {
						HistoryItem item = (HistoryItem) this.blockedMessages.get(i);
						int flag = item.getChannelType();
						if ((flag & flags) == 0) {
							this.blockedMessages.remove(i);
							if (result == null) {
								result = new ObjectList();
							}
							result.add(item);
						}
					}
					if (this.blockedMessages.empty()) {
						this.blockedMessages = null;
					}
				}
			}
		}
		if (result != null) {
			// The backward walk collects items in reverse, so sorting by time after the lock
			// restores their order.
			result.sort(HistoryItem.getTimeComparator());
		}
		return result;
	}

	public void setFlagsB(long optionFlags) {
		this.optionFlags = optionFlags;
	}

	private boolean hasState(int state) {
		return (this.state != null) && (this.state.getKind() == state);
	}

	public boolean isStatePending() {
		return this.state != null;
	}

	/**
	 * Each of these fills the slot only when it is empty and returns false otherwise, which keeps
	 * at most one snapshot waiting.
	 */
	public boolean enterStateGeneral() {
		if (this.state == null) {
			this.state = Snapshot.ofNoop();
			return true;
		}
		return false;
	}

	public boolean enterStateFallback() {
		if (this.state == null) {
			this.state = Snapshot.ofSkip();
			// The fallback state also drops the pending, queued and blocked lists.
			resetPending();
			return true;
		}
		return false;
	}

	public boolean startStateFromName(String event) {
		if (this.state == null) {
			this.state = Snapshot.ofTransfer(this, event);
			return true;
		}
		return false;
	}

	/**
	 * Applies only to channels, and only when the value differs from the channel's current one.
	 */
	public boolean requestIgnoreUntrusted(boolean value) {
		if ((this.state == null) && (this instanceof Channel)) {
			Channel channel = (Channel) this;
			if (channel.ignoreUntrusted != value) {
				this.state = Snapshot.ofIgnoreUntrusted(channel, value);
				return true;
			}
		}
		return false;
	}

	public boolean requestImagesAllowed(boolean value) {
		if ((this.state == null) && (this instanceof Channel)) {
			Channel channel = (Channel) this;
			if (channel.isImagesAllowed() != value) {
				this.state = Snapshot.ofImagesAllowed(channel, value);
				return true;
			}
		}
		return false;
	}

	public boolean requestTextMessagesAllowed(boolean value) {
		if ((this.state == null) && (this instanceof Channel)) {
			Channel channel = (Channel) this;
			if (channel.allowTextMessages != value) {
				this.state = Snapshot.ofAllowTextMessages(channel, value);
				return true;
			}
		}
		return false;
	}

	/**
	 * Adds to the blocked list that takeBlockedMessages drains, with duplicates judged by id.
	 */
	public void addToPending(HistoryItem item) {
		if (item == null) {
			return;
		}
		synchronized (this) {
			if (this.blockedMessages == null) {
				this.blockedMessages = new ObjectList();
			}
			BufferPool.add(HistoryItem.getIdComparator(), this.blockedMessages, item);
		}
	}

	/**
	 * Only looks the item up; containsPending below is the one that removes it.
	 */
	public synchronized boolean removeFromQueue(HistoryItem item) {
		if ((item == null) || (this.blockedMessages == null)) {
			return false;
		}
		return BufferPool.find(HistoryItem.getIdComparator(), this.blockedMessages, item) != null;
	}

	public synchronized boolean containsPending(HistoryItem item) {
		if ((item == null) || (this.blockedMessages == null)) {
			return false;
		}
		return BufferPool.remove(HistoryItem.getIdComparator(), this.blockedMessages, item) != null;
	}

	/**
	 * Picks the first member with priority 30, otherwise the last member in sorted order.
	 * Priorities [10, 30, 30] give index 1, and [10, 20] give index 1 as the last entry.
	 */
	public ServerAddress getPreviewMessage() {
		ServerAddress preview = null;
		ItemList locations = this.members;
		if ((locations != null) && (locations.size() > 0)) {
			for (int i = 0; i < locations.size(); i++) {
				ServerAddress location = (ServerAddress) locations.get(i);
				if (location.getPriority() == 30) {
					preview = location;
					break;
				}
			}
		}
		if (preview == null) {
			ItemList locations2 = this.members;
			if ((locations2 != null) && (locations2.size() > 0)) {
				preview = (ServerAddress) locations2.get(locations2.size() - 1);
			}
		}
		return preview;
	}

	/**
	 * Copies the blocked list, not pendingMessages.
	 */
	public ItemList getPendingMessagesCopy() {
		synchronized (this) {
			if (this.blockedMessages != null) {
				ObjectList tmp = new ObjectList();
				tmp.mergeFrom(this.blockedMessages);
				return tmp;
			}
			return null;
		}
	}

	/**
	 * The caller's list is sorted in place and stored as is, not copied.
	 */
	public void setMembers(ItemList members) {
		if (members != null) {
			members.sort(ServerAddress.getDefaultComparator());
		}
		this.members = members;
	}

	public void setMissedCount(int missedCount) {
		this.missedCount = missedCount;
	}

	/**
	 * Tags are cleared and rebuilt on every call, so they follow only the latest features value.
	 */
	public void setFlagsA(long features) {
		this.features = features;
		setFlags(features);
		this.tags.clear();
		if ((this.features & 0x0000000000001000) == 0x0000000000001000) {
			this.tags.add(ContactAction.DIRECT_NON_VOICE_MESSAGE);
			this.tags.add(ContactAction.DIRECT_VOICE_MESSAGE);
		}
	}

	public void setNotifyEnabled(boolean enabled) {
		this.notifyEnabled = enabled;
	}

	public void setPosition(long position) {
		this.position = position;
	}

	public void setMuted(boolean muted) {
		this.muted = muted;
	}

	public void setListener(DirtyCounter listener) {
		this.listener = listener;
	}

	/**
	 * Key comparison, consistent with hashCode, so two entries match when type prefix and
	 * lower-cased name agree.
	 */
	public boolean same(ContactItem item) {
		return (item != null) && matchesKey(item.getKey());
	}

	@Override
	public boolean equals(Object o) {
		return (o instanceof ContactItem) && same((ContactItem) o);
	}

	@Override
	public int hashCode() {
		return getKey().hashCode();
	}

	// Searches the filter in the display name, then in the name; the holder gets
	// whether the match was not made on the name that is shown.
	public boolean matchesFilter(String filter, FlagHolder hidden) {
		// Example: display name "Team", name "bob" and filter "bo" miss on the display name but
		// match the name, so the holder gets true; with no display name the name is what is shown,
		// so it gets false. A null filter matches everything.
		boolean found;
		boolean shownMatch;
		if (filter != null) {
			boolean noDisplayName = Strings.isEmpty(this.displayName);
			boolean nameShown;
			if (!noDisplayName) {
				found = StringUtils.indexOfIgnoreCase(this.displayName, filter) > -1;
				shownMatch = found;
				nameShown = false;
			} else {
				nameShown = true;
				found = false;
				shownMatch = false;
			}
			if (!found) {
				String name = this.name;
				if (name != null) {
					found = StringUtils.indexOfIgnoreCase(name, filter) > -1;
					shownMatch = nameShown;
				}
			}
		} else {
			found = true;
			shownMatch = true;
		}
		if (hidden != null) {
			hidden.setValue(!shownMatch);
		}
		return found;
	}

	// True while fewer than the given count of retryable items of the kind are blocked.
	public synchronized boolean countMatching(int kind, int retryWindow) {
		if (this.blockedMessages != null) {
			// Counting stops once the window reaches zero: a window of 2 with three retryable
			// items of the kind ends at 0 and gives false.
			for (int i = 0; (i < this.blockedMessages.size()) && (retryWindow > 0); i++) {
				HistoryItem item = (HistoryItem) this.blockedMessages.get(i);
				if ((kind == item.getKindCode()) && item.isRetryable()) {
					retryWindow--;
				}
			}
		}
		return (retryWindow > 0);
	}
}
