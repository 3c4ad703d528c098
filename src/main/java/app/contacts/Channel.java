/*
 * Holds the client-side state of one channel contact: its status and connection, three packed flag
 * words (channelFlags, permissionFlags, extendedFlags), the signed-in user's role, and per-user
 * talker, admin, banned and muted data. Per-user data lives in two places: a session table of
 * ChannelUser entries and plain name lists. Queries such as isTalker or isMuted ask the session
 * entry first and use the name lists only when no entry exists, while the add and remove methods
 * update both. setStatus drives connect and reconnect timing and clears live session state when
 * the status becomes 0. copyPendingTo, setGroupInfo and clone copy state between Channel
 * instances, and getExtraJson and fromExtraJson carry a subset of the fields through JSON.
 */
package app.contacts;

import android.os.SystemClock;

import app.collections.FlagHolder;
import app.collections.ItemList;
import app.collections.StringUtils;
import app.history.CacheEntry;
import app.picture.cache.ChannelInfo;
import app.picture.cache.Contact;

import app.util.BufferPool;

import com.seldezo.client.core.dispatch.CallList;
import com.seldezo.platform.MediaUtils;
import com.seldezo.platform.ObjectList;
import com.seldezo.platform.TimeUtils;
import com.seldezo.platform.audio.AudioFormatInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses the inherited status, name, displayName, history and position fields directly, so subclass
 * or base changes to those fields affect this class.
 */
public class Channel extends ContactItem {
	// fields
	protected final ChannelUserList sessionTable;
	/**
	 * These name lists are the fallback for users without a session table entry. Each list is
	 * guarded by synchronizing on the list object itself.
	 */
	protected final ItemList talkerList;
	protected final ItemList adminList;
	protected final ItemList bannedList;
	protected final ItemList mutedList;

	/**
	 * Starts true and is restored to true by resetFields. checkReconnect only acts while it is
	 * true.
	 */
	protected boolean connected = true;

	protected int onlineCount;
	protected int recentCount;
	protected int subscribers;
	/**
	 * Stamped with TimeUtils.getElapsedMillis when the status becomes 6, and measured against that
	 * same clock in checkReconnect.
	 */
	protected long lastActivityTime;

	protected String description = "";
	protected String owner = "";
	protected String passwordHash = null;
	protected boolean pinned = false;
	protected boolean emergency = false;
	protected boolean ignoreUntrusted = false;
	protected boolean enabled = true;
	protected boolean imagesAllowed = true;
	protected boolean allowTextMessages = true;
	/**
	 * -1 is the unset value, restored by both reset and resetFields.
	 */
	protected int sortOrder2 = -1;
	/**
	 * Integer.MIN_VALUE is a sentinel for "never set". getRetryCount reports it as 0, and
	 * setStatus(0) restores it when leaving a non-zero status.
	 */
	protected int retryCount = Integer.MIN_VALUE;
	/**
	 * Low 16 bits (0x0001 reconnecting, 0x0002 awaiting join) are local state that the copy
	 * methods drop. Upper bits (0x10000 talk restricted, 0x20000 audio restricted) are copied.
	 */
	protected int extendedFlags = 0;
	protected int profileVersion = 0;
	/**
	 * Bits read by the accessors below: 1 locked, 2 silent, 4 hidden (also read as alert allowed),
	 * 8 private, 0x10 outgoing images, 0x20 voice.
	 */
	protected int permissionFlags;
	/**
	 * Bit 1 is read as both active and admin, bit 4 as recording allowed and 0x40 as exited.
	 * setChannelFlags, setChannelActive, setAwaitingEntry and setMuted2 each clear bits they treat
	 * as incompatible with the ones they set.
	 */
	protected int channelFlags;
	/**
	 * 1 is personal, and 2 or 3 are restricted types. setStatusFlags derives this value from the
	 * status bits.
	 */
	protected int channelType = 0;
	/**
	 * Kept raw. Only bit 0x10 is read back, by isStatusRestricted; the other bits are turned into
	 * passwordProtected and channelType by setStatusFlags.
	 */
	protected int statusFlags;
	/**
	 * Both fields are written by setActiveSessionState. pendingSession keeps the last active user
	 * that was not closed, so it can outlive activeSession changes.
	 */
	protected ChannelUser activeSession;
	protected ChannelUser pendingSession;
	/**
	 * Cleared lazily: getActiveSpeaker drops it the first time it reads it as no longer valid.
	 */
	protected CacheEntry activeSpeaker;
	protected ChannelData channelData;
	// Crosslink settings and the accounts the channel is shared with, set by ContactList.
	protected ContactInfo settings;
	protected ItemList messageQueue;
	protected ItemList extraList;
	protected boolean passwordProtected;
	protected boolean pendingFlag;
	/**
	 * 0 means not blocked. Otherwise it is a point on the TimeUtils.getDeviceTimeBase clock that
	 * getBlockedTimeRemaining counts down to.
	 */
	protected long expiryTime;
	protected AudioFormatInfo audioPlayer;
	protected boolean listening;
	protected int memberLimit;
	protected CallList contactProfile;
	protected boolean priorityMode;
	// Client settings of enterprise channels ("hide_power_button", "allow_locations").
	protected int votes;
	protected long moderationTimestamp;
	protected int usersReadOnly;
	protected int channelOptions;
	protected int maxVoiceMessageDuration;
	protected boolean hibernated;
	protected boolean replayEnded;
	protected boolean hidePowerButton;
	protected boolean allowLocations = true;
	/**
	 * 0 means no connect window is open. Set when the status becomes 6, cleared when it becomes 2.
	 */
	protected long connectStartTime;
	/**
	 * Only moves forward, through updateLastTime.
	 */
	protected long lastUpdateTime;

	/** When the channel last had activity (TimeUtils.getElapsedMillis clock). */
	public long getLastActivityTime() {
		return lastActivityTime;
	}

	/**
	 * Accepts only strictly newer values. With 100 stored, passing 100 returns false and changes
	 * nothing; passing 150 stores it and returns true.
	 */
	public boolean updateLastTime(long lastUpdateTime) {
		if (this.lastUpdateTime < lastUpdateTime) {
			this.lastUpdateTime = lastUpdateTime;
			return true;
		}
		return false;
	}

	/**
	 * Defaults to no display name, inactive (channelFlags 0), connected, and status 1.
	 */
	public Channel(String name) {
		this(name, null, false, true, 1);
	}

	public Channel(String name, boolean active, boolean connected) {
		this(name, null, active, connected, 1);
	}

	/**
	 * The active flag becomes channelFlags bit 1. The lists are created here, before anything can
	 * read them.
	 */
	protected Channel(String name, String displayName, boolean active, boolean connected, int status) {
		super(status);
		this.name = name;
		this.displayName = displayName;
		this.channelFlags = active ? 1 : 0;
		this.connected = connected;
		sessionTable = new ChannelUserList();
		talkerList = new ObjectList();
		adminList = new ObjectList();
		mutedList = new ObjectList();
		bannedList = new ObjectList();
		// history may already exist once the ContactItem constructor has run. If it does, it is
		// renamed to the channel name.
		Contact history = this.history;
		if (history != null)
			history.setName(name);
	}

	public String getOwner() {
		return owner;
	}
	public boolean setOwner(String value) {
		// The comparison ignores case, so changing only the letter case of the owner is not stored
		// and returns false.
		if (!ContactItem.equalsIgnoreCase(value, owner)) {
			owner = value;
			return true;
		}
		return false;
	}

	public String getPasswordHash() {
		return passwordHash;
	}
	/**
	 * An empty value is stored as null, so hasPassword, getExtraJson and buildPasswordKey all
	 * treat it as absent.
	 */
	public void setPasswordHash(String value) {
		if (!MediaUtils.isEmpty(value))
			passwordHash = value;
		else
			passwordHash = null;
	}

	/**
	 * Appends the upper-cased user name to the stored hash and hashes the result. For example,
	 * hash "ab" and user "Bob" give hashToHex("abBOB"), the same key as for "bob". Returns null
	 * when either part is empty.
	 */
	public String buildPasswordKey(String userName) {
		String hash = passwordHash;
		if (MediaUtils.isEmpty(hash) || MediaUtils.isEmpty(userName))
			return null;
		hash = hash + MediaUtils.upperCase(userName);
		hash = StringUtils.hashToHex(hash);
		return hash;
	}

	public int getRetryCount() {
		return (retryCount == Integer.MIN_VALUE) ? 0 : retryCount;
	}
	public boolean setRetryCount(int value) {
		if (retryCount != value) {
			retryCount = value;
			return true;
		}
		return false;
	}

	public ChannelUserList getSessionTable() {
		return sessionTable;
	}
	/**
	 * Takes the sessionTable lock for the lookup. isTalker, isBannedUser, isMuted, isAdminName and
	 * the add/remove methods call sessionTable.getUser without that lock.
	 */
	public ChannelUser getSession(String userName) {
		if (!MediaUtils.isEmpty(userName)) {
			synchronized (sessionTable) {
				return sessionTable.getUser(userName);
			}
		}
		return null;
	}
	/** The user's role bits in the channel session (see ChannelUser): 0x80 admin. */
	public boolean isAdministrator(String userName) {
		ChannelUser user = getSession(userName);
		return (user != null) && ChannelUser.isAdmin(user.getRoles());
	}

	/** The user's role bits in the channel session (see ChannelUser): 0x02 moderator. */
	public boolean isModerator(String userName) {
		ChannelUser user = getSession(userName);
		return (user != null) && ChannelUser.isModerator(user.getRoles());
	}

	/**
	 * Keeps a session entry's role bits (ChannelUser: 0x80 admin, 0x02 moderator) in line with the
	 * status role. Only entries that carry roles (Rank and its kinds, ContactRank) can change them.
	 */
	private void applySessionRole(String userName, int role, boolean add) {
		ChannelUser user = getSession(userName);
		if ((user instanceof Rank) || (user instanceof ContactRank)) {
			user.applyRoleFlags(role, add);
		}
	}

	public void addAdmin(String userName) {
		applySessionRole(userName, 0x80, true);
	}

	public void addModerator(String userName) {
		applySessionRole(userName, 0x02, true);
	}

	public void removeModerator(String userName) {
		applySessionRole(userName, 0x02, false);
	}

	/** Moderators and admins of the channel manage its users (block, gag, kick, trust). */
	public boolean canManageUsers() {
		// Reads the signed-in user's own channelFlags. The isModerator(String) overload instead
		// reads another user's session entry.
		return isModerator() || isAdmin();
	}

	/** Trust counts only in restricted-type channels, where the trusted users are the talkers. */
	public boolean canManageTrust() {
		return isRestrictedType();
	}

	/** Admins appoint and remove moderators. */
	public boolean canManageModerators() {
		return isAdmin();
	}

	/** Admins appoint and remove admins. */
	public boolean canManageAdmins() {
		return isAdmin();
	}

	/**
	 * A null user gives null without touching the session table.
	 */
	public ChannelUser getSessionFor(User user) {
		return user != null ? getSession(user.name) : null;
	}

	/**
	 * Ignored while the status is 0, because setStatus(0) empties the table and a late list must
	 * not refill it for a channel that is offline.
	 */
	public void updateSessions(ItemList list) {
		if (status != 0) {
			synchronized (sessionTable) {
				sessionTable.setUsers(list);
			}
		}
	}

	public int getSubscribers() {
		return subscribers;
	}
	public void setSubscriberCount(int value) {
		subscribers = value;
	}

	public void setConnected(boolean value) {
		connected = value;
	}

	public int getOnlineCount() {
		return onlineCount;
	}
	public void setOnlineCount(int value) {
		onlineCount = value;
	}

	public void setRecentCount(int value) {
		recentCount = value;
	}

	public boolean getAllowTextMessages() {
		return allowTextMessages;
	}

	/** A channel takes texts while it allows them. */
	@Override
	public boolean supportsText() {
		return getAllowTextMessages();
	}
	public void setAllowTextMessages(boolean value) {
		allowTextMessages = value;
	}

	public String getDescription() {
		return description;
	}
	public void setDescription(String value) {
		description = (value != null) ? value : "";
	}

	public int getChannelType() {
		return channelType;
	}
	/**
	 * Only crossing the restricted boundary clears the table. Going from 0 to 2 clears it; going
	 * from 2 to 3 or from 0 to 1 keeps it.
	 */
	public void setChannelType(int value) {
		// Switching between restricted (2, 3) and other types invalidates the session table
		boolean restrictedType = (channelType == 2) || (channelType == 3);
		boolean newRestrictedType = (value == 2) || (value == 3);
		if (restrictedType != newRestrictedType)
			sessionTable.clear();
		channelType = value;
	}

	public boolean isPasswordProtected() {
		return passwordProtected;
	}
	/**
	 * Turning protection on keeps any stored hash. Turning it off also drops the hash, so
	 * hasPassword becomes false.
	 */
	public void setPasswordProtected(boolean value) {
		passwordProtected = value;
		if (!passwordProtected)
			setPasswordHash(null);
	}

	/**
	 * True if either the protection flag or a stored hash is present. A hash alone is enough.
	 */
	public boolean isPasswordRequired() {
		return passwordProtected || hasPassword();
	}

	public int getSortOrder2() {
		return sortOrder2;
	}
	public void setSortOrder2(int value) {
		sortOrder2 = value;
	}

	public boolean isPinned() {
		return pinned;
	}
	public void setPinned(boolean value) {
		pinned = value;
	}

	public boolean isEmergency() {
		return emergency;
	}
	public void setEmergency(boolean value) {
		emergency = value;
	}

	public boolean getIgnoreUntrusted() {
		return ignoreUntrusted;
	}
	public void setIgnoreUntrusted(boolean value) {
		ignoreUntrusted = value;
	}

	public boolean isEnabled() {
		return enabled;
	}
	public void setEnabled(boolean value) {
		enabled = value;
	}

	/**
	 * Bit 0x0001 is in the low half of extendedFlags, so reset clears it and copies never carry
	 * it.
	 */
	public boolean isReconnecting() {
		return (extendedFlags & 0x0001) != 0;
	}
	public void setReconnecting(boolean value) {
		if (value)
			extendedFlags |= 0x0001;
		else
			extendedFlags &= ~0x0001;
	}

	public boolean isConnected() {
		return connected;
	}

	public boolean isAwaitingJoin() {
		return (extendedFlags & 0x0002) != 0;
	}
	public void setAwaitingJoin(boolean value) {
		if (value)
			extendedFlags |= 0x0002;
		else
			extendedFlags &= ~0x0002;
	}

	public boolean isRestrictedType() {
		return (channelType == 2) || (channelType == 3);
	}

	public boolean isPersonal() {
		return channelType == 1;
	}

	public boolean hasPassword() {
		return !MediaUtils.isEmpty(passwordHash);
	}

	@Override
	public int getEffectiveStatus() {
		return status;
	}

	public boolean isMulti() {
		return false;
	}

	@Override
	public boolean copyPendingTo(ContactItem contact) {
		super.copyPendingTo(contact);
		if (!(contact instanceof Channel))
			return false;
		boolean result = false;
		Channel channel = (Channel)contact;

		if (channel.connected != connected) {
			channel.connected = connected;
			result = true;
		}

		channel.onlineCount = onlineCount;
		channel.recentCount = recentCount;
		channel.subscribers = subscribers;
		channel.description = description;
		channel.owner = owner;
		channel.passwordHash = passwordHash;
		channel.pinned = pinned;
		channel.emergency = emergency;
		channel.passwordProtected = passwordProtected;
		channel.channelType = channelType;
		channel.channelFlags = channelFlags;
		channel.expiryTime = expiryTime;
		// The target's own low bits are overwritten with zero, so its reconnecting and
		// awaiting-join marks are cleared, not kept.
		channel.extendedFlags = extendedFlags & ~0xFFFF; // only the upper 16 bits are copied
		channel.history = history;
		channel.ignoreUntrusted = ignoreUntrusted;
		channel.pendingFlag = pendingFlag;
		channel.enabled = enabled;
		channel.imagesAllowed = imagesAllowed;
		channel.allowTextMessages = allowTextMessages;
		channel.sortOrder2 = sortOrder2;
		channel.listening = listening;
		channel.lastUpdateTime = lastUpdateTime;
		channel.retryCount = retryCount;
		channel.activeSession = activeSession;
		channel.pendingSession = pendingSession;
		channel.activeSpeaker = activeSpeaker;
		channel.profileVersion = profileVersion;
		channel.priorityMode = priorityMode;
		channel.hidePowerButton = hidePowerButton;
		channel.allowLocations = allowLocations;
		channel.audioPlayer = audioPlayer;
		channel.memberLimit = memberLimit;
		channel.contactProfile = contactProfile;

		return result;
	}

	@Override
	protected void copyInto(ContactItem contact) {
		if (contact instanceof Channel)
			super.copyInto(contact);
	}

	@Override
	public void copyStateTo(ContactItem contact) {
		// Adds channelFlags on top of the base state copy, so a Channel target also receives the
		// active, moderator, exited and related bits.
		super.copyStateTo(contact);
		if (contact instanceof Channel)
			((Channel)contact).channelFlags = channelFlags;
	}

	/**
	 * The lists go first through copyListsTo. A null target makes both steps do nothing. Compared
	 * with copyPendingTo, this also copies statusFlags, permissionFlags, channelData, settings,
	 * messageQueue and extraList, and sets connected without reporting a change.
	 */
	protected void setGroupInfo(Channel channel) {
		copyListsTo(channel);
		if (channel != null) {
			channel.onlineCount = onlineCount;
			channel.recentCount = recentCount;
			channel.subscribers = subscribers;
			channel.description = description;
			channel.owner = owner;
			channel.passwordHash = passwordHash;
			channel.pinned = pinned;
			channel.emergency = emergency;
			channel.passwordProtected = passwordProtected;
			channel.channelType = channelType;
			channel.channelFlags = channelFlags;
			channel.expiryTime = expiryTime;
			channel.extendedFlags = extendedFlags & ~0xFFFF; // only the upper 16 bits are copied
			channel.connected = connected;
			channel.history = history;
			channel.ignoreUntrusted = ignoreUntrusted;
			channel.pendingFlag = pendingFlag;
			channel.enabled = enabled;
			channel.imagesAllowed = imagesAllowed;
			channel.allowTextMessages = allowTextMessages;
			channel.sortOrder2 = sortOrder2;
			channel.listening = listening;
			channel.lastUpdateTime = lastUpdateTime;
			channel.retryCount = retryCount;
			channel.activeSession = activeSession;
			channel.pendingSession = pendingSession;
			channel.activeSpeaker = activeSpeaker;
			channel.statusFlags = statusFlags;
			channel.permissionFlags = permissionFlags;
			channel.channelData = channelData;
			channel.settings = settings;
			channel.messageQueue = messageQueue;
			channel.extraList = extraList;
			channel.profileVersion = profileVersion;
			channel.priorityMode = priorityMode;
			channel.hidePowerButton = hidePowerButton;
			channel.allowLocations = allowLocations;
			channel.audioPlayer = audioPlayer;
			channel.memberLimit = memberLimit;
			channel.contactProfile = contactProfile;
		}
	}

	/**
	 * Each source list is locked only while it is read into a fresh local copy, and each target
	 * list only while it is written. A self-copy therefore never tries to hold two locks.
	 */
	public void copyListsTo(Channel channel) {
		if (channel != null) {
			// Snapshot the lists first so that no two channel locks are held at once
			ItemList banned = new ObjectList();
			ItemList muted = new ObjectList();
			ItemList admins = new ObjectList();
			ItemList talkers = new ObjectList();
			ChannelUserList sessions = new ChannelUserList();
			synchronized (bannedList) {
				banned.mergeFrom(bannedList);
			}
			synchronized (mutedList) {
				muted.mergeFrom(mutedList);
			}
			synchronized (adminList) {
				admins.mergeFrom(adminList);
			}
			synchronized (talkerList) {
				talkers.mergeFrom(talkerList);
			}
			synchronized (sessionTable) {
				sessions.copyFrom(sessionTable);
			}
			synchronized (channel.bannedList) {
				channel.bannedList.mergeFrom(banned);
			}
			synchronized (channel.mutedList) {
				channel.mutedList.mergeFrom(muted);
			}
			synchronized (channel.adminList) {
				channel.adminList.mergeFrom(admins);
			}
			synchronized (channel.talkerList) {
				channel.talkerList.mergeFrom(talkers);
			}
			synchronized (channel.sessionTable) {
				channel.sessionTable.copyFrom(sessions);
			}
		}
	}

	public int getMemberLimit() {
		return memberLimit;
	}
	public void setMemberLimit(int value) {
		memberLimit = value;
	}

	/** The dispatch channel's call list (null for other channels), kept as the contact profile. */
	public CallList getDispatchInfo() {
		return contactProfile;
	}

	public CallList getContactProfile() {
		return contactProfile;
	}
	public void setContactProfile(CallList value) {
		contactProfile = value;
	}

	public ChannelData getChannelData() {
		return channelData;
	}

	public void setPriorityMode(boolean value) {
		priorityMode = value;
	}

	public boolean isChannelActive() {
		return (channelFlags & 1) != 0;
	}
	public boolean setChannelActive(boolean value) {
		// Activating also clears the exited bit 0x40; deactivating clears only bit 1. For example,
		// 0x40 with value true becomes 0x01 and returns true, while 0x01 with value true is
		// unchanged and returns false.
		int v = value ? (channelFlags | 1) & ~0x40 : channelFlags & ~1;
		if (v != channelFlags) {
			channelFlags = v;
			return true;
		}
		return false;
	}

	/**
	 * Setting clears both 0x40 and 0x80, so 0x81 becomes 0x03. Clearing removes only bit 2.
	 */
	public void setAwaitingEntry(boolean value) {
		if (value)
			channelFlags = (channelFlags | 2) & ~0xC0;
		else
			channelFlags &= ~2;
	}

	public boolean isExited() {
		return (channelFlags & 0x40) != 0;
	}
	public void setExited(boolean value) {
		if (value)
			channelFlags |= 0x40;
		else
			channelFlags &= ~0x40;
	}

	/**
	 * Bit 1 or bit 0x80 is enough. Bit 2 alone does not count, unlike in isChannelOpen.
	 */
	public boolean isSelected() {
		return (channelFlags & 1) != 0 || (channelFlags & 0x80) != 0;
	}

	/**
	 * Needs both a call list and the locked permission bit 1.
	 */
	public boolean isInCall() {
		return (contactProfile != null) && isLocked();
	}

	@Override
	public boolean hasNoCall() {
		return contactProfile == null;
	}

	public boolean isRecordingAllowed() {
		return (channelFlags & 4) != 0;
	}

	/**
	 * The signed-in user's role bits in the channel, as the status "role" sets them (see
	 * StatusUpdateTask): 1 admin, 2 moderator unless 0x80 (banned) is also set, 4 trusted.
	 */
	public boolean isModerator() {
		// Flags 0x02 give true, but 0x82 give false, because bit 0x80 overrides bit 2.
		return ((channelFlags & 2) != 0) && ((channelFlags & 0x80) == 0);
	}

	/** The first commit's name for canManageUsers (the user lists, block and gag menus, a member's profile). */
	public boolean isOnline2() {
		return canManageUsers();
	}

	/**
	 * Reads the same bit as isChannelActive, so activating the channel also makes this true.
	 */
	public boolean isAdmin() {
		return (channelFlags & 1) != 0;
	}

	/** Reputation votes of the channel from its status ("votes"; Integer.MIN_VALUE when not a number). */
	public int getVoteCount() {
		return votes;
	}

	public void setVotes(int value) {
		votes = value;
	}

	/**
	 * The signed-in user's alert level for the channel (0 to 3, from get_channel_alert); -1 while
	 * unknown, which makes the options menu ask the server.
	 */
	protected int alertLevel = -1;

	public int getAlertLevel() {
		return alertLevel;
	}

	public void setAlertLevel(int value) {
		alertLevel = value;
	}

	/** Whether the channel's client settings allow sending alerts ("allow_alerts", kept as the hidden bit). */
	public boolean isAlertAllowed() {
		// The alert setting is stored in permission bit 4, so setHidden changes this answer too.
		return isHidden();
	}

	/** A limited session may still alert a channel that allows alerts. */
	public boolean canAlertAsAdhoc() {
		return isAlertAllowed();
	}

	/** The user talking in the channel now. */
	public ChannelUser getCurrentUser() {
		return getActiveSession();
	}

	/** The channel's last speaker (the active user unless that one came through a crosslink). */
	public ChannelUser getLastSpeaker() {
		return getPendingSession();
	}

	/** The signed-in user's rating of the last speaker, when one is held. */
	protected common.app.model.rating.ContactRating rating;

	public common.app.model.rating.ContactRating getRating() {
		return rating;
	}

	public void setRating(common.app.model.rating.ContactRating value) {
		rating = value;
	}

	/** The last speaker can be rated when a rating is held for someone other than the signed-in user. */
	public boolean canRate() {
		// Reads the field once into a local so that both checks see the same rating object.
		common.app.model.rating.ContactRating r = rating;
		return (r != null) && (r.getUser() != null) && !r.getUser().isSelf();
	}

	// Further values of the channel's status (StatusUpdateTask): when moderation last changed
	// ("mts"), the read-only user count, the channel options bits, the longest voice message the
	// channel takes ("maxVoiceMessageDuration"), and whether the channel sleeps or its replay ended.
	public void setModerationTimestamp(long value) {
		moderationTimestamp = value;
	}

	public void setUsersReadOnly(int value) {
		usersReadOnly = value;
	}

	public void setChannelOptions(int value) {
		channelOptions = value;
	}

	public void setMaxVoiceMessageDuration(int value) {
		maxVoiceMessageDuration = value;
	}

	/** The codec the channel's settings ask senders to use ("codec": sample rate, bitrate, frames), null for the default. */
	private com.seldezo.platform.audio.DefaultEncoderConfig encoderConfig;

	public void setEncoderConfig(com.seldezo.platform.audio.DefaultEncoderConfig value) {
		encoderConfig = value;
	}

	public com.seldezo.platform.audio.DefaultEncoderConfig getEncoderConfig() {
		return encoderConfig;
	}

	public void setHibernated(boolean value) {
		hibernated = value;
	}

	public void setReplayEnded(boolean value) {
		replayEnded = value;
	}

	/** Listen-only (the "listen_only" channel setting): no texts, images or locations go out. */
	@Override
	public boolean isReadOnly() {
		return isSilent();
	}

	/** Crosslink settings resolved from the account's shared channels (see ContactList). */
	public ContactInfo getSettings() {
		return settings;
	}
	public void setRecordingAllowed(boolean value) {
		if (value)
			channelFlags |= 4;
		else
			channelFlags &= ~4;
	}

	/**
	 * Any of bits 1, 0x80 or 2 opens the channel. canTransmit returns true right away in that
	 * case.
	 */
	public boolean isChannelOpen() {
		return (channelFlags & 1) != 0 || (channelFlags & 0x80) != 0 || (channelFlags & 2) != 0;
	}

	/**
	 * The checks run in order. Open flags give true. Otherwise the history must be a ChannelInfo
	 * whose type is not 1. After that, a restricted type needs recording bit 4, and any other type
	 * must not be personal. For example, with flags 0x04, a ChannelInfo of type 0 and channelType
	 * 2, the result is true; with channelType 1, it is false.
	 */
	public boolean canTransmit() {
		if (isChannelOpen())
			return true;
		Contact history = this.history;
		if (!(history instanceof ChannelInfo) || (((ChannelInfo)history).getType() == 1))
			return false;
		if (isRestrictedType())
			return isRecordingAllowed();
		return !isPersonal();
	}

	/**
	 * When a session entry exists, its moderator role bit alone decides, even if the name is also
	 * on talkerList. An empty name gives false.
	 */
	public boolean isTalker(String userName) {
		if (!MediaUtils.isEmpty(userName)) {
			ChannelUser user = sessionTable.getUser(userName);
			if (user != null)
				return ChannelUser.isModerator(user.getRoles());
			synchronized (talkerList) {
				if (!talkerList.empty() && BufferPool.containsName(talkerList, userName))
					return true;
			}
		}
		return false;
	}

	/**
	 * Has no empty-name check, unlike isTalker. When a session entry exists, its isPrivileged
	 * answer decides and the banned list is not consulted.
	 */
	public boolean isBannedUser(String userName) {
		ChannelUser user = sessionTable.getUser(userName);
		if (user != null)
			return user.isPrivileged();
		synchronized (bannedList) {
			if (!bannedList.empty() && BufferPool.containsName(bannedList, userName))
				return true;
		}
		return false;
	}

	/**
	 * When a session entry exists, its isOperator answer decides and the muted list is not
	 * consulted.
	 */
	public boolean isMuted(String userName) {
		ChannelUser user = sessionTable.getUser(userName);
		if (user != null)
			return user.isOperator();
		synchronized (mutedList) {
			if (!mutedList.empty() && BufferPool.containsName(mutedList, userName))
				return true;
		}
		return false;
	}

	/**
	 * When a session entry exists, its admin role bit decides and adminList is not consulted.
	 */
	public boolean isAdminName(String userName) {
		if (!MediaUtils.isEmpty(userName)) {
			ChannelUser user = sessionTable.getUser(userName);
			if (user != null)
				return ChannelUser.isAdmin(user.getRoles());
			synchronized (adminList) {
				if (!adminList.empty() && BufferPool.containsName(adminList, userName))
					return true;
			}
		}
		return false;
	}

	public ItemList getTalkerList() {
		return talkerList;
	}

	public ItemList getAdminList() {
		return adminList;
	}

	@Override
	public boolean hasSameStatus(ContactItem contact) {
		// Compares status and channelFlags only. Two channels that differ only in permissionFlags
		// or extendedFlags count as the same.
		return contact != null && contact.status == status && contact instanceof Channel && channelFlags == ((Channel)contact).channelFlags;
	}

	public void setExpiryTime(long value) {
		// Zero and negative values both become 0, which means not blocked.
		expiryTime = value <= 0 ? 0 : value;
	}

	/** The signed-in user is blocked in the channel until the expiry time. */
	@Override
	public boolean isRestricted() {
		return getBlockedTimeRemaining() > 0;
	}

	/** A block whose expiry time has passed is dropped; true when that changed the channel's status. */
	@Override
	public boolean refreshStatus() {
		// Clears the expiry only once it has passed. An expiry still in the future, or none at
		// all, returns false.
		if ((expiryTime > 0) && (getBlockedTimeRemaining() == 0)) {
			expiryTime = 0;
			return true;
		}
		return false;
	}

	/**
	 * With expiryTime 10000 and a device time of 7000, this returns 3000. At 10000 or later it
	 * returns 0.
	 */
	public long getBlockedTimeRemaining() {
		if (expiryTime > 0) {
			long now = TimeUtils.getDeviceTimeBase();
			if (now < expiryTime)
				return expiryTime - now;
		}
		return 0;
	}

	public int getChannelFlags() {
		return channelFlags;
	}
	/**
	 * When bit 1 is clear, 0x80 wins over 0x40 and 2, and 2 wins over 0x40; when bit 1 is set,
	 * only 0x40 is dropped. For example, 0x82 becomes 0x80, 0x42 becomes 0x02, and 0x41 becomes
	 * 0x01.
	 */
	public void setChannelFlags(int value) {
		// Keep the mutually exclusive state bits consistent
		if ((value & 1) == 0) {
			if ((value & 0x80) != 0)
				value &= ~0x42;
			else if ((value & 2) != 0)
				value &= ~0x40;
		}
		else
			value &= ~0x40;
		channelFlags = value;
	}

	/**
	 * The type bits are checked in the order 2, then 8, then 4. So 0x06 gives type 1, 0x0C gives
	 * type 3, and 0x04 alone gives type 2. Clearing bit 1 also drops the password hash, and a
	 * change across the restricted boundary clears the session table.
	 */
	public void setStatusFlags(int value) {
		statusFlags = value;
		int channelType = 0;
		setPasswordProtected((value & 1) != 0);
		if ((value & 2) != 0)
			channelType = 1;
		else if ((value & 8) != 0)
			channelType = 3;
		else if ((value & 4) != 0)
			channelType = 2;
		setChannelType(channelType);
	}

	@Override
	public boolean isStatusRestricted() {
		return (statusFlags & 0x10) != 0;
	}

	public boolean isImagesAllowed() {
		return imagesAllowed;
	}
	public void setImagesAllowed(boolean value) {
		imagesAllowed = value;
	}

	public ChannelUser getActiveSession() {
		return activeSession;
	}
	public ChannelUser getPendingSession() {
		return pendingSession;
	}

	public CacheEntry getActiveSpeaker() {
		// Reads the field once. An invalid speaker is cleared here, so later callers get null
		// without checking validity again.
		CacheEntry speaker = activeSpeaker;
		if (speaker != null) {
			if (speaker.isValid())
				return speaker;
			activeSpeaker = null;
		}
		return null;
	}

	/**
	 * Ignored when the status is 0 or no active user is given. A closed active user leaves the
	 * previous pendingSession in place. The speaker entry is kept only if it is valid, no userName
	 * and no pendingUser are given, and the channel is not a restricted type with a non-operator
	 * active user. In every other case activeSpeaker becomes null.
	 */
	public void setActiveSessionState(ChannelUser activeUser, String userName, ChannelUser pendingUser, CacheEntry entry) {
		if (status == 0 || activeUser == null)
			return;
		this.activeSession = activeUser;
		if (!activeUser.isClosed())
			pendingSession = activeUser;
		CacheEntry speaker = null;
		if (entry != null && entry.isValid() && MediaUtils.isEmpty(userName) && pendingUser == null) {
			if (!((channelType == 2 || channelType == 3) && !activeUser.isOperator()))
				speaker = entry;
		}
		activeSpeaker = speaker;
	}

	/**
	 * Only the pending session is updated. A session table entry with the same name keeps its
	 * flags.
	 */
	public void updateSessionFlag(String userName, int flag, boolean value) {
		if (status != 0 && !MediaUtils.isEmpty(userName)) {
			if ((pendingSession != null) && pendingSession.sameName(userName))
				pendingSession.setFlag(flag, value);
		}
	}

	public void clearPendingSession(String userName) {
		if (!MediaUtils.isEmpty(userName)) {
			if ((pendingSession != null) && pendingSession.sameName(userName))
				pendingSession = null;
		}
	}

	/**
	 * Only clears the admin mark (128) and list entry. Talker and banned state are left alone.
	 */
	public void removeContact(String userName) {
		if (!MediaUtils.isEmpty(userName)) {
			ChannelUser user = sessionTable.getUser(userName);
			if (user != null)
				user.setFlag(128, false);
			synchronized (adminList) {
				if (!adminList.empty())
					BufferPool.removeName(adminList, userName);
			}
		}
	}

	/**
	 * Sets session flag 64 and adds the name to the banned list. The name stays on the talker and
	 * admin lists; only addTalker and removeUser remove names from the banned list.
	 */
	public void addBlocked(String userName) {
		if (!MediaUtils.isEmpty(userName)) {
			ChannelUser user = sessionTable.getUser(userName);
			if (user != null)
				user.setFlag(64, true);
			synchronized (bannedList) {
				BufferPool.addName(bannedList, userName);
			}
		}
	}

	public void removeBlocked(String userName) {
		if (!MediaUtils.isEmpty(userName)) {
			ChannelUser user = sessionTable.getUser(userName);
			if (user != null)
				user.setFlag(64, false);
			synchronized (bannedList) {
				if (!bannedList.empty())
					BufferPool.removeName(bannedList, userName);
			}
		}
	}

	public void addMuted(String userName) {
		if (!MediaUtils.isEmpty(userName)) {
			ChannelUser user = sessionTable.getUser(userName);
			if (user != null)
				user.setFlag(4, true);
			synchronized (mutedList) {
				BufferPool.addName(mutedList, userName);
			}
		}
	}

	public void removeMuted(String userName) {
		if (!MediaUtils.isEmpty(userName)) {
			ChannelUser user = sessionTable.getUser(userName);
			if (user != null)
				user.setFlag(4, false);
			synchronized (mutedList) {
				if (!mutedList.empty())
					BufferPool.removeName(mutedList, userName);
			}
		}
	}

	/**
	 * Session flag 2 marks a talker. Becoming a talker also takes the name off the admin and
	 * banned lists and drops a matching pending session.
	 */
	public void addTalker(String userName) {
		if (!MediaUtils.isEmpty(userName)) {
			ChannelUser user = sessionTable.getUser(userName);
			if (user != null)
				user.setFlag(2, true);
			synchronized (talkerList) {
				BufferPool.addName(talkerList, userName);
			}
			synchronized (adminList) {
				if (!adminList.empty())
					BufferPool.removeName(adminList, userName);
			}
			synchronized (bannedList) {
				if (!bannedList.empty())
					BufferPool.removeName(bannedList, userName);
			}
			// pendingSession is dropped here, but activeSession is left unchanged.
			if ((pendingSession != null) && pendingSession.sameName(userName))
				pendingSession = null;
		}
	}

	public void removeTalker(String userName) {
		if (!MediaUtils.isEmpty(userName)) {
			ChannelUser user = sessionTable.getUser(userName);
			if (user != null)
				user.setFlag(2, false);
			synchronized (talkerList) {
				if (!talkerList.empty())
					BufferPool.removeName(talkerList, userName);
			}
		}
	}

	/**
	 * Session flag 128 is the admin mark. The name moves off the talker and banned lists
	 * onto the admin list, and a matching pending session is dropped.
	 */
	public void removeUser(String userName) {
		if (!MediaUtils.isEmpty(userName)) {
			ChannelUser user = sessionTable.getUser(userName);
			if (user != null)
				user.setFlag(128, true);
			synchronized (talkerList) {
				if (!talkerList.empty())
					BufferPool.removeName(talkerList, userName);
			}
			synchronized (bannedList) {
				if (!bannedList.empty())
					BufferPool.removeName(bannedList, userName);
			}
			synchronized (adminList) {
				BufferPool.addName(adminList, userName);
			}
			if ((pendingSession != null) && pendingSession.sameName(userName))
				pendingSession = null;
		}
	}

	public boolean isOwnerName(String userName) {
		if (!MediaUtils.isEmpty(userName)) {
			// A null owner is treated as empty, and the comparison ignores case.
			String s = (owner != null) ? owner : "";
			if (s.equalsIgnoreCase(userName))
				return true;
		}
		return false;
	}

	public void clearSessions() {
		sessionTable.resume();
	}

	public void releaseSessions() {
		sessionTable.pause();
	}

	@Override
	public void resetFields() {
		super.resetFields();

		onlineCount = 0;
		recentCount = 0;
		subscribers = 0;
		sessionTable.clear();
		synchronized (mutedList) {
			mutedList.reset();
		}
		synchronized (bannedList) {
			bannedList.reset();
		}
		synchronized (adminList) {
			adminList.reset();
		}
		synchronized (talkerList) {
			talkerList.reset();
		}
		connected = true;
		lastActivityTime = 0;

		description = "";
		owner = "";
		passwordHash = null;
		pinned = false;
		emergency = false;
		extendedFlags = 0;
		ignoreUntrusted = false;
		enabled = true;
		imagesAllowed = true;
		allowTextMessages = true;
		sortOrder2 = -1;
		lastUpdateTime = 0;
		retryCount = Integer.MIN_VALUE;
		activeSession = null;
		pendingSession = null;
		activeSpeaker = null;
		passwordProtected = false;
		channelType = 0;
		channelFlags = 0;
		expiryTime = 0;
		statusFlags = 0;
		permissionFlags = 0;
		profileVersion = 0;
		memberLimit = 0;
	}

	@Override
	public boolean updateHistory(Contact history) {
		boolean result = super.updateHistory(history);
		if ((this.history instanceof ChannelInfo)) {
			String descr = this.history.getAbout();
			description = (descr != null) ? descr : "";
		}
		return result;
	}

	@Override
	public Contact createHistory() {
		return new ChannelInfo();
	}

	@Override
	public boolean isProfileEmpty() {
		// No profile, or a profile whose timestamp is 0, counts as empty.
		ChannelInfo info = (ChannelInfo)history;
		return (info == null) || (info.getTimestamp() == 0L);
	}

	@Override
	public JSONObject getExtraJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("type", 1);
			json.put("name", name);
			json.put("full_name", (displayName != null) ? displayName : "");
			json.put("channel", true);
			json.put("connected", connected);
			if (passwordHash != null)
				json.put("passwordonlyhash", passwordHash);
			if (!imagesAllowed)
				json.put("images", false);
			json.put("allow_text_messages", allowTextMessages);
			if (ignoreUntrusted)
				json.put("ignore_untrusted", true);
			json.put("owner", owner);
			json.put("subscribers", getSubscribers());
			json.put("onlineCount", getOnlineCount());
			json.put("description", getDescription());
			json.put("channelType", channelType);
			json.put("passwordProtected", passwordProtected);
			json.put("priorityMode", priorityMode);
			if(history != null)
				json.put("profile",  history.toJson());
		}
		catch (JSONException ex) {
		}
		return json;
	}

	@Override
	public ContactItem clone() {
		Channel channel = new Channel(name, isChannelActive(), connected);
		copyInto(channel);
		setGroupInfo(channel);
		return channel;
	}

	/**
	 * Returns null for a null object, a missing or empty name, or an ad hoc conversation id.
	 * channelType is applied before passwordProtected, so the type change happens first. A missing
	 * passwordProtected key reads as false, which also drops any password hash.
	 */
	public static Channel fromExtraJson(JSONObject value) {
		if (value == null)
			return null;
		String channelName = value.optString("name", null);
		if (MediaUtils.isEmpty(channelName))
			return null;
		if (AdhocConversation.isAdhocId(channelName))
			return null; // Not a channel
		Channel channel = new Channel(channelName);
		channel.subscribers = value.optInt("subscribers");
		channel.setOwner(value.optString("owner"));
		channel.setChannelType(value.optInt("channelType"));
		channel.setPasswordProtected(value.optBoolean("passwordProtected"));
		channel.setDescription(value.optString("description"));
		channel.onlineCount = value.optInt("onlineCount");
		channel.position = 0;
		channel.priorityMode = value.optBoolean("priorityMode");
		JSONObject pro = value.optJSONObject("profile");
		if (pro != null) {
			Contact newProfile = ChannelInfo.fromJson(pro);
			Contact oldProfile = channel.history;
			if (newProfile != null) {
				if (oldProfile != null) {
					// position takes the new profile's timestamp whether or not the stored profile
					// changed. The stored profile is renamed only when a change was made.
					boolean changed = oldProfile.syncIfChanged(newProfile);
					channel.position = newProfile.getTimestamp();
					if (changed)
						oldProfile.setName(channel.name);
				}
				else {
					long pos = newProfile.getTimestamp();
					if (pos != channel.position)
						channel.position = pos;
				}
			}
			// A profile's about text replaces the description read earlier from the "description"
			// key.
			Contact profile = channel.history;
			if (profile instanceof ChannelInfo) {
				String descr = profile.getAbout();
				channel.description = (descr != null) ? descr : "";
			}
		}
		return channel;
	}

	public boolean isPriorityMode() {
		return priorityMode;
	}

	@Override
	public boolean isImage(boolean outgoing) {
		if (outgoing)
			return (permissionFlags & 0x10) != 0;
		ChannelInfo info = (ChannelInfo)history;
		return (info != null) && (info.getImageType() != 0);
	}

	public void setImageFlag(boolean value) {
		if (value)
			permissionFlags |= 0x10;
		else
			permissionFlags &= ~0x10;
	}

	public boolean isVoiceAllowed() {
		return (permissionFlags & 0x20) != 0;
	}
	public void setVoiceAllowed(boolean value) {
		if (value)
			permissionFlags |= 0x20;
		else
			permissionFlags &= ~0x20;
	}

	public boolean isSilent() {
		return (permissionFlags & 2) != 0;
	}
	public void setSilent(boolean value) {
		if (value)
			permissionFlags |= 2;
		else
			permissionFlags &= ~2;
	}
	/**
	 * Sets 0x80 and clears 0x40 and 2, so 0x43 becomes 0x81. isModerator is then false even if bit
	 * 2 is later set again.
	 */
	public void setMuted2(boolean value) {
		if (value)
			channelFlags = (channelFlags | 0x80) & ~0x42;
		else
			channelFlags &= ~0x80;
	}

	public boolean isLocked() {
		return (permissionFlags & 1) != 0;
	}
	public void setLocked(boolean value) {
		if (value)
			permissionFlags |= 1;
		else
			permissionFlags &= ~1;
	}

	public boolean isHidden() {
		return (permissionFlags & 4) != 0;
	}
	public void setHidden(boolean value) {
		if (value)
			permissionFlags |= 4;
		else
			permissionFlags &= ~4;
	}

	public boolean isPrivate() {
		return (permissionFlags & 8) != 0;
	}
	public void setPrivate(boolean value) {
		if (value)
			permissionFlags |= 8;
		else
			permissionFlags &= ~8;
	}

	public int getProfileVersion() {
		return profileVersion;
	}
	public void setProfileVersion(int value) {
        profileVersion = value;
	}

	public boolean isTalkingRestricted() {
		return (extendedFlags & 0x00010000) != 0;
	}
	/**
	 * Returns true only when bit 0x10000 actually changes. Because it is an upper bit, the copy
	 * methods carry it to other channels.
	 */
	public boolean setTalkRestricted(boolean value) {
		int newFlags = value ? (extendedFlags | 0x00010000) : (extendedFlags & ~0x00010000);
		if (newFlags != extendedFlags) {
			extendedFlags = newFlags;
			return true;
		}
		return false;
	}

	public boolean isAudioRestricted() {
		return (extendedFlags & 0x00020000) != 0;
	}
	public boolean setAudioRestricted(boolean value) {
		int newFlags = value ? (extendedFlags | 0x00020000) : (extendedFlags & ~0x00020000);
		if (newFlags != extendedFlags) {
			extendedFlags = newFlags;
			return true;
		}
		return false;
	}

	public AudioFormatInfo getAudioPlayer() {
		return audioPlayer;
	}
	public void setAudioPlayer(AudioFormatInfo value) {
		audioPlayer = value;
	}

	public void setHidePowerButton(boolean value) {
		hidePowerButton = value;
	}

	/** Whether locations may be shared to the channel (client setting "allow_locations"). */
	public boolean isLocationEnabled() {
		return allowLocations;
	}
	public void setAllowLocations(boolean value) {
		allowLocations = value;
	}

	public boolean isListening() {
		return listening;
	}
	public void setListening(boolean value) {
		listening = value;
	}

	/**
	 * Returns what is left of a 5000 ms window since the connect started. After 1200 ms it returns
	 * 3800. Once more than 5000 ms have passed, or if the elapsed time is negative, it returns the
	 * full 5000. With no connect started it returns 0.
	 */
	public int getConnectDelay() {
		if (connectStartTime == 0)
			return 0;
		long ms = TimeUtils.getElapsedMillis() - connectStartTime;
		if (ms < 0)
			return 5000;
		return ms <= 5000 ? (int)(5000 - ms) : 5000;
	}

	@Override
	public void setStatus(int value) {
		int oldStatus = status;
		super.setStatus(value);
		if (value == 6) {
			lastActivityTime = TimeUtils.getElapsedMillis();
			connectStartTime = SystemClock.elapsedRealtime();
		}
		else if (value == 0) {
			sessionTable.clear();
			activeSession = null;
			pendingSession = null;
			activeSpeaker = null;
			expiryTime = 0;
			if (oldStatus != 0)
				retryCount = Integer.MIN_VALUE;
		}
		else if (value == 2) {
			connectStartTime = 0;
		}
	}

	@Override
	public boolean checkReconnect(FlagHolder flag) {
		if (status == 6 && connected) {
			// Reconnect once the channel has been waiting for 30 seconds
			if (TimeUtils.getElapsedMillis() - lastActivityTime >= 30000)
				return true;
			flag.setValue(true);
		}
		return false;
	}

	@Override
	public void reset(boolean fully) {
		super.reset(fully);
		if (!fully)
			ignoreUntrusted = false;
		setReconnecting(false);
		setAwaitingJoin(false);
		sortOrder2 = -1;
	}

	/**
	 * A non-empty list is merged in and sorted with the default string factory while the talker
	 * lock is held. A null or empty list clears the talkers.
	 */
	public void setTalkers(ItemList list) {
		synchronized (talkerList) {
			if ((list != null) && !list.empty()) {
				talkerList.mergeFrom(list);
				talkerList.sort(StringUtils.getDefaultFactory());
			}
			else
				talkerList.reset();
		}
	}

	public void setAdmins(ItemList list) {
		synchronized (adminList) {
			if ((list != null) && !list.empty()) {
				adminList.mergeFrom(list);
				adminList.sort(StringUtils.getDefaultFactory());
			}
			else
				adminList.reset();
		}
	}

	@Override
	public boolean isOpenable() {
		return true;
	}

	@Override
	public boolean isGroupLike() {
		return true;
	}

	@Override
	public String getTypeLabel() {
		return "Channel";
	}

	@Override
	public boolean isChannel() {
		return true;
	}

	@Override
	public String toString() {
		return "channel " + name;
	}
}
