/*
 * Keeps the signed-in account's contact list in memory: users, channels, groups and adhoc
 * conversations held in one list sorted by key, plus muted, ignored and blocked-channel lists and
 * four invite lists. load rebuilds everything from server JSON, carrying per-entry state over from
 * the entries it replaces, and toJson and toJsonConversations write the same keys back out. Mute,
 * ignore and block edits take effect locally at once and are recorded as pending adds or removes
 * until an apply...Result call confirms or reverts them. Each list is guarded by locking on
 * itself, and changeFlags and dirtyFlags record what changed since they were last cleared.
 */
package app.contacts;

import app.util.BufferPool;
import app.collections.DirtyCounter;
import app.collections.DualQueue;
import app.collections.FlagHolder;
import app.collections.ItemList;
import app.collections.SortEntry;
import app.collections.StringUtils;
import app.core.model.math.MathUtils;

import com.seldezo.client.core.Logger;
import com.seldezo.client.core.dispatch.CallList;
import com.seldezo.client.core.events.TimedEvent;
import com.seldezo.platform.MediaUtils;
import com.seldezo.platform.ObjectList;
import com.seldezo.platform.SortComparator;
import com.seldezo.platform.TimeUtils;
import com.seldezo.ui.endshift.EndShiftManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Entry types: 0 user, 1 channel, 3 group, 4 adhoc conversation
public class ContactList {
	/**
	 * Cached total of unread counts. Each entry placed in contacts gets it as its listener, and
	 * getUnreadCount only re-sums when it reports dirty. removeEntry marks it dirty, while clear
	 * and applyFlag set it straight to zero.
	 */
	private final DirtyCounter countCache = new DirtyCounter();
	/**
	 * Every listed entry, kept sorted by nameOrder() so findEntry, addEntry and removeEntry can
	 * binary-search by key. users and channels hold the same objects in channelOrder() and are
	 * changed only while this list's lock is held.
	 */
	private final ItemList contacts = new ObjectList();
	/**
	 * Filled by takeSnapshot and read then nulled by compareSnapshot, so each snapshot can be
	 * compared once only.
	 */
	private ItemList snapshot;
	private final ItemList users = new ObjectList();
	private final ItemList channels = new ObjectList();
	/**
	 * Names of channels and groups whose isChannelActive() was true when addEntry added them.
	 * removeEntry drops them again, and isActiveChannel checks here before asking the channel
	 * itself.
	 */
	private final ItemList channelNames = new ObjectList();
	/**
	 * ContactInfo records from the last load's crosslinks, sorted by ContactInfo's comparator.
	 * parseAccount reuses a record found here, so the same object survives a reload.
	 */
	private final ItemList accounts = new ObjectList();
	/**
	 * Ignored user names held as plain strings. Its pending adds and removes hold the names still
	 * waiting for a server answer.
	 */
	private final DualQueue ignoreList = new DualQueue();
	/**
	 * SortEntry items in name order. Each item's sort key comes from getSortIndex(), which goes up
	 * by one per add, and the list is trimmed to 1000 using the ascending comparator.
	 */
	private final DualQueue mutedList = new MutedQueue(this);
	/**
	 * BlockedChannel items kept the same way as mutedList, but trimmed to 100 entries instead of
	 * 1000.
	 */
	private final DualQueue blockedChannels = new BlockedQueue(this);
	/**
	 * Incoming channel invites sorted by channel name and capped at 50. An invite whose flag is
	 * set is counted in pendingInviteCount.
	 */
	private final ItemList invites = new ObjectList();
	private final ItemList outgoingChannelInvites = new ObjectList();
	private final ItemList incomingContactInvites = new ObjectList();
	private final ItemList outgoingContactInvites = new ObjectList();
	/**
	 * Names added by hideName and hideNames. clear leaves it alone; only clearHiddenNames empties
	 * it.
	 */
	private final ItemList hiddenNames = new ObjectList();
	/**
	 * Extra entries added with addReserved and sorted by nameOrder(). findEntry, findUser and
	 * findById search them, and unread totals include them, but neither clear nor load empties
	 * this list.
	 */
	private final ItemList reservedList = new ObjectList();

	// Bit set of the parts of the contact list that changed
	private int changeFlags;

	// Set when conversations changed
	private int dirtyFlags;

	private String userName;
	/**
	 * Copied from load's enterprise argument. When set, load turns user tags into groups, reads
	 * crosslinks and channel settings, and skips the muted, ignore, blocked and invite lists.
	 */
	private boolean extended;
	private String appVersion;
	private String fullName;
	private String jobTitle;
	private String companyName;
	private boolean admin;
	private String companyLogo;
	private long channelListTime;
	private long conversationsTime;
	/**
	 * Zero until load runs and zero again after clear. load stores at least 1. A value above 1
	 * also lets removed items be reported into the lists that callers pass in.
	 */
	private int loadLevel;
	/**
	 * When set, getFullName consults its current session value.
	 */
	private EndShiftManager statusSource;

	public void setStatusSource(EndShiftManager value) {
		statusSource = value;
	}

	public boolean isExtended() {
		return extended;
	}

	public boolean isAdmin() {
		return admin;
	}

	public boolean isLoaded() {
		return loadLevel > 0;
	}

	/**
	 * Count of flagged invites. Every path that takes a flagged invite out of invites must
	 * decrement it to keep the count matching.
	 */
	private int pendingInviteCount;

	/**
	 * The channel-list time only moves forward, and zero or negative input is ignored. For
	 * example, 100 followed by 90 keeps 100 and marks nothing.
	 */
	public void updateChannelListTime(long timestamp) {
		if ((timestamp > 0) && (channelListTime < timestamp)) {
			channelListTime = timestamp;
			markContactsChanged();
		}
	}

	/**
	 * Moves the conversations time forward only and marks conversations dirty. Equal or older
	 * values are ignored.
	 */
	public void updateConversationsTime(long timestamp) {
		if (conversationsTime < timestamp) {
			conversationsTime = timestamp;
			markConversationsChanged();
		}
	}

	/**
	 * Writes only callable users (type 0) and channels (type 1), leaving out channels whose name
	 * is an adhoc id. Groups and adhoc conversations are not written here; conversationsJson
	 * writes the adhoc ones. An entry whose getExtraJson() is null is skipped.
	 */
	private JSONArray contactListJson() {
		JSONArray res = new JSONArray();
		synchronized (contacts) {
			for (int i = 0; i < contacts.size(); i++) {
				ContactItem entry = (ContactItem) contacts.get(i);
				int type = entry.type;
				if (!entry.canCall()) {
					continue;
				}
				if ((type != 0) && (type != 1)) {
					continue;
				}
				if ((type == 1) && AdhocConversation.isAdhocId(entry.name)) {
					continue;
				}
				JSONObject item = entry.getExtraJson();
				if (item != null) {
					res.put(item);
				}
			}
		}
		return res;
	}

	/**
	 * Collects the extra JSON of every type 4 entry and skips entries that give null.
	 */
	private JSONArray conversationsJson() {
		JSONArray res = new JSONArray();
		synchronized (contacts) {
			for (int i = 0; i < contacts.size(); i++) {
				ContactItem entry = (ContactItem) contacts.get(i);
				if (entry.type == 4) {
					JSONObject item = entry.getExtraJson();
					if (item != null) {
						res.put(item);
					}
				}
			}
		}
		return res;
	}

	/**
	 * "cts" is left out while the time is zero. A JSONException is swallowed, so a partly filled
	 * object can be returned.
	 */
	public JSONObject toJsonConversations() {
		JSONObject res = new JSONObject();
		try {
			if (conversationsTime != 0) {
				res.put("cts", conversationsTime);
			}
			res.put("conversations", conversationsJson());
		} catch (JSONException ignored) {
		}
		return res;
	}

	// Pending additions are left out until confirmed; pending removals are still saved
	private JSONArray mutedListJson() {
		// For example, with muted {a, b, c}, pending adds {c} and pending removes {d}, the output
		// holds a, b and d in the ascending comparator's order.
		JSONArray res = new JSONArray();
		synchronized (mutedList) {
			boolean hasPendingRemoves = mutedList.hasPendingRemoves();
			if (!mutedList.isEmpty() || hasPendingRemoves) {
				ItemList sorted = new ObjectList();
				sorted.trimTo(mutedList.size() + (hasPendingRemoves ? mutedList.getPendingRemoves().size() : 0));
				boolean hasPendingAdds = mutedList.hasPendingAdds();
				for (int i = 0; i < mutedList.size(); i++) {
					SortEntry item = (SortEntry) mutedList.get(i);
					// An item that is also a pending add is left out because the server has not
					// confirmed it yet.
					if (!hasPendingAdds || BufferPool.findSorted(SortEntry.getNameComparator(), mutedList.getPendingAdds(), item) == null) {
						sorted.add(item);
					}
				}
				if (hasPendingRemoves) {
					for (int i = 0; i < mutedList.getPendingRemoves().size(); i++) {
						sorted.add(mutedList.getPendingRemoves().get(i));
					}
				}
				sorted.sort(SortEntry.getAscendingComparator());
				for (int i = 0; i < sorted.size(); i++) {
					SortEntry item = (SortEntry) sorted.get(i);
					res.put(item.getName());
				}
			}
		}
		return res;
	}

	private JSONArray ignoreListJson() {
		// Unlike the muted list, nothing is sorted here. Confirmed names come in list order,
		// pending removes are appended after them, and each name is wrapped by
		// BufferPool.jsonObject under the key "name".
		JSONArray res = new JSONArray();
		synchronized (ignoreList) {
			boolean hasPendingAdds = ignoreList.hasPendingAdds();
			for (int i = 0; i < ignoreList.size(); i++) {
				String name = (String) ignoreList.get(i);
				if (!hasPendingAdds || !BufferPool.containsString(ignoreList.getPendingAdds(), name)) {
					res.put(BufferPool.jsonObject("name", name));
				}
			}
			if (ignoreList.hasPendingRemoves()) {
				for (int i = 0; i < ignoreList.getPendingRemoves().size(); i++) {
					String name = (String) ignoreList.getPendingRemoves().get(i);
					res.put(BufferPool.jsonObject("name", name));
				}
			}
		}
		return res;
	}

	private JSONArray blockedChannelsJson() {
		// Uses the same rules as mutedListJson, except that each BlockedChannel writes itself
		// through toJson instead of as a bare name.
		JSONArray res = new JSONArray();
		synchronized (blockedChannels) {
			boolean hasPendingRemoves = blockedChannels.hasPendingRemoves();
			if (!blockedChannels.isEmpty() || hasPendingRemoves) {
				ItemList sorted = new ObjectList();
				sorted.trimTo(blockedChannels.size() + (hasPendingRemoves ? blockedChannels.getPendingRemoves().size() : 0));
				boolean hasPendingAdds = blockedChannels.hasPendingAdds();
				for (int i = 0; i < blockedChannels.size(); i++) {
					BlockedChannel item = (BlockedChannel) blockedChannels.get(i);
					if (!hasPendingAdds || BufferPool.findSorted(SortEntry.getNameComparator(), blockedChannels.getPendingAdds(), item) == null) {
						sorted.add(item);
					}
				}
				if (hasPendingRemoves) {
					for (int i = 0; i < blockedChannels.getPendingRemoves().size(); i++) {
						sorted.add(blockedChannels.getPendingRemoves().get(i));
					}
				}
				sorted.sort(SortEntry.getAscendingComparator());
				for (int i = 0; i < sorted.size(); i++) {
					BlockedChannel item = (BlockedChannel) sorted.get(i);
					res.put(item.toJson());
				}
			}
		}
		return res;
	}

	/**
	 * Writes incoming channel invites in their stored channel-name order. The three methods below
	 * do the same for the other invite lists.
	 */
	private JSONArray inviteListJson() {
		JSONArray res = new JSONArray();
		synchronized (invites) {
			for (int i = 0; i < invites.size(); i++) {
				ChannelInvite invite = (ChannelInvite) invites.get(i);
				res.put(invite.toJson());
			}
		}
		return res;
	}

	private JSONArray outgoingChannelInvitesJson() {
		JSONArray res = new JSONArray();
		synchronized (outgoingChannelInvites) {
			for (int i = 0; i < outgoingChannelInvites.size(); i++) {
				ChannelInvite invite = (ChannelInvite) outgoingChannelInvites.get(i);
				res.put(invite.toJson());
			}
		}
		return res;
	}

	private JSONArray incomingInvitesJson() {
		JSONArray res = new JSONArray();
		synchronized (incomingContactInvites) {
			for (int i = 0; i < incomingContactInvites.size(); i++) {
				ContactInvite code = (ContactInvite) incomingContactInvites.get(i);
				res.put(code.toJson());
			}
		}
		return res;
	}

	private JSONArray outgoingInvitesJson() {
		JSONArray res = new JSONArray();
		synchronized (outgoingContactInvites) {
			for (int i = 0; i < outgoingContactInvites.size(); i++) {
				ContactInvite code = (ContactInvite) outgoingContactInvites.get(i);
				res.put(code.toJson());
			}
		}
		return res;
	}

	/**
	 * Returns the list to the unloaded state, so isLoaded() is false and the mark and clear
	 * methods do nothing until the next load. dirtyFlags, hiddenNames and reservedList are left as
	 * they are.
	 */
	public void clear() {
		loadLevel = 0;
		changeFlags = 0;
		appVersion = null;
		extended = false;
		userName = null;
		channelListTime = 0;
		conversationsTime = 0;
		fullName = null;
		jobTitle = null;
		admin = false;
		companyLogo = null;
		companyName = null;
		synchronized (contacts) {
			// Listeners are detached before the reset so the dropped entries no longer report into
			// countCache.
			for (int i = 0; i < contacts.size(); i++) {
				((ContactItem) contacts.get(i)).setListener(null);
			}
			contacts.reset();
			snapshot = null;
			users.reset();
			channels.reset();
			channelNames.reset();
		}
		synchronized (accounts) {
			accounts.reset();
		}
		synchronized (ignoreList) {
			ignoreList.reset();
		}
		synchronized (mutedList) {
			mutedList.reset();
		}
		synchronized (invites) {
			invites.reset();
			pendingInviteCount = 0;
		}
		synchronized (outgoingChannelInvites) {
			outgoingChannelInvites.reset();
		}
		synchronized (incomingContactInvites) {
			incomingContactInvites.reset();
		}
		synchronized (outgoingContactInvites) {
			outgoingContactInvites.reset();
		}
		synchronized (blockedChannels) {
			blockedChannels.reset();
		}
		synchronized (countCache) {
			// The cached unread total is forced to zero instead of being marked dirty, so
			// getUnreadCount returns 0 until something marks the cache dirty again.
			countCache.setIfChanged(0);
		}
	}

	/**
	 * Does nothing before the first load, so parsing that happens during load cannot set the flag
	 * early.
	 */
	public void markConversationsChanged() {
		if (isLoaded()) {
			dirtyFlags |= 1;
		}
	}

	public void clearDirty() {
		if (isLoaded()) {
			dirtyFlags = 0;
		}
	}

	/**
	 * Sets bit 1 and pushes this list to getChanges() subscribers. Both are skipped while
	 * unloaded, so callers before load get no event.
	 */
	public void markContactsChanged() {
		if (isLoaded()) {
			changeFlags |= 1;
			changes.onNext(this);
		}
	}

	/**
	 * A serialized PublishSubject, so onNext calls from several threads are delivered one at a
	 * time. Subscribers only see emissions made after they subscribe.
	 */
	private final io.reactivex.rxjava3.subjects.Subject<Object> changes = io.reactivex.rxjava3.subjects.PublishSubject.create().toSerialized();

	/** Emits this list each time its contacts are marked changed. */
	public io.reactivex.rxjava3.core.Observable<Object> getChanges() {
		return changes;
	}

	/**
	 * Like clearDirty, this has no effect while unloaded, so flags set before load stay in place.
	 */
	public void clearChangeFlags() {
		if (isLoaded()) {
			changeFlags = 0;
		}
	}

	public boolean isConversationsDirty() {
		return isLoaded() && dirtyFlags != 0;
	}

	public boolean isChanged() {
		return isLoaded() && changeFlags != 0;
	}

	/**
	 * True when the contact-list bits or the conversation bits are set.
	 */
	public boolean isDirty() {
		return (isLoaded() && changeFlags != 0) || isConversationsDirty();
	}

	public long getConversationsTime() {
		return conversationsTime;
	}

	public long getChannelListTime() {
		return channelListTime;
	}

	public String getCompanyLogo() {
		return companyLogo;
	}

	public String getCompanyName() {
		return companyName;
	}

	public String getJobTitle() {
		return jobTitle;
	}

	/**
	 * Returns an empty string while the status source reports a current session, and otherwise
	 * returns the name read from the last load.
	 */
	public String getFullName() {
		EndShiftManager source = statusSource;
		if (source != null && (Boolean) source.getCurrentSession().getValue()) {
			return "";
		}
		return fullName;
	}

	public int getContactCount() {
		return contacts.size();
	}

	public int getUserCount() {
		return users.size();
	}

	/**
	 * Everything that is not a user: channels, groups and adhoc conversations. Both sizes are read
	 * without taking the contacts lock.
	 */
	public int getNonUserCount() {
		return contacts.size() - users.size();
	}

	public boolean hasContacts() {
		synchronized (contacts) {
			return !contacts.empty();
		}
	}

	/**
	 * Uses |= rather than || so that every entry is refreshed even after one has already reported
	 * a change.
	 */
	public boolean refreshStatuses() {
		synchronized (contacts) {
			boolean changed = false;
			for (int i = 0; i < contacts.size(); i++) {
				changed |= ((ContactItem) contacts.get(i)).refreshStatus();
			}
			return changed;
		}
	}

	public void clearHiddenNames() {
		synchronized (hiddenNames) {
			hiddenNames.reset();
		}
	}

	/**
	 * Clears the flag on every invite, but only when some were counted. The return value tells the
	 * caller whether anything was pending.
	 */
	public boolean resetPendingInvites() {
		if (pendingInviteCount > 0) {
			pendingInviteCount = 0;
			synchronized (invites) {
				for (int i = 0; i < invites.size(); i++) {
					ChannelInvite invite = (ChannelInvite) invites.get(i);
					invite.setFlagged(false);
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Flags every current invite, so pendingInviteCount ends equal to invites.size().
	 */
	public void markInvitesPending() {
		pendingInviteCount = 0;

		synchronized (invites) {
			for (int i = 0; i < invites.size(); i++) {
				ChannelInvite invite = (ChannelInvite) invites.get(i);
				invite.setFlagged(true);
				pendingInviteCount++;
			}
		}
	}

	public int getPendingInviteCount() {
		return pendingInviteCount;
	}

	public ItemList getInvites() {
		return invites;
	}

	/** Contact invitations sent and not yet answered. */
	public int getOutgoingCount() {
		synchronized (outgoingContactInvites) {
			return outgoingContactInvites.size();
		}
	}

	public int getInviteCount() {
		synchronized (invites) {
			return invites.size();
		}
	}

	/**
	 * Calls clearSent on every entry under the contacts lock; startConversations below calls
	 * clearBlockedMessages on every entry in the same way.
	 */
	public void stopConversations() {
		synchronized (contacts) {
			for (int i = 0; i < contacts.size(); i++) {
				ContactItem contact = (ContactItem) contacts.get(i);
				contact.clearSent();
			}
		}
	}

	public void startConversations() {
		synchronized (contacts) {
			for (int i = 0; i < contacts.size(); i++) {
				ContactItem contact = (ContactItem) contacts.get(i);
				contact.clearBlockedMessages();
			}
		}
	}

	/**
	 * Writes the same keys that load reads back ("clts", "contact_list", the muted, ignore and
	 * blocked lists and the four invite lists). "clts" is left out at zero and "app_version" is
	 * left out when empty. A JSONException is swallowed and the object built so far is returned.
	 */
	public JSONObject toJson() {
		JSONObject res = new JSONObject();
		try {
			if (channelListTime != 0) {
				res.put("clts", channelListTime);
			}
			res.put("contact_list", contactListJson());
			res.put("muted_list", mutedListJson());
			res.put("ignore_list", ignoreListJson());
			res.put("blocked_channels_list", blockedChannelsJson());
			res.put("invite_list", inviteListJson());
			res.put("outgoing_channel_invite_list", outgoingChannelInvitesJson());
			res.put("incoming_contact_invite_list", incomingInvitesJson());
			res.put("outgoing_contact_invite_list", outgoingInvitesJson());
			if (!MediaUtils.isEmpty(appVersion)) {
				res.put("app_version", appVersion);
			}
		} catch (JSONException ignored) {
		}
		return res;
	}

	/**
	 * Re-sums unread counts over contacts and reservedList only when the cache is dirty, stores
	 * the sum with setIfChanged, and otherwise returns the cached value.
	 */
	public int getUnreadCount() {
		if (countCache.isDirty()) {
			int count = 0;
			synchronized (contacts) {
				for (int i = 0; i < contacts.size(); i++) {
					count += ((ContactItem) contacts.get(i)).getUnreadCount();
				}
			}
			synchronized (reservedList) {
				for (int i = 0; i < reservedList.size(); i++) {
					count += ((ContactItem) reservedList.get(i)).getUnreadCount();
				}
			}
			countCache.setIfChanged(count);
		}
		return countCache.getValue();
	}

	/**
	 * Case-insensitive match against two fixed names; null gives false.
	 */
	public static boolean isReservedName(String name) {
		return name != null && (name.equalsIgnoreCase("echo") || name.equalsIgnoreCase("voices"));
	}

	/**
	 * Returns null for a null array or when no item gives a ContactInfo. Otherwise the list is
	 * sorted and deduplicated with ContactInfo's comparator, so parseChannel can binary-search it.
	 */
	private ItemList buildTags(JSONArray channels) {
		ItemList tags = null;
		if (channels == null) {
			return null;
		}
		for (int i = 0; i < channels.length(); i++) {
			ContactInfo tag = parseAccount(channels.optJSONObject(i));
			if (tag == null) {
				continue;
			}
			if (tags == null) {
				tags = new ObjectList();
			}
			tags.add(tag);
		}
		if (tags != null) {
			tags.sort(ContactInfo.getComparator());
			BufferPool.removeDuplicates(ContactInfo.getComparator(), tags);
		}
		return tags;
	}

	/**
	 * Turns each contact_list item into a Channel (when "channel" is true) or a User, appending it
	 * to list, and sets bit 1 for items it drops. A new User takes state from the existing user of
	 * the same name. In extended mode each user tag names a Group, gathered in groups in
	 * channelOrder() and appended after all parsed items.
	 */
	private void loadChannels(JSONArray channels, ItemList tags, ItemList list) {
		ItemList groups = new ObjectList();
		for (int i = 0; i < channels.length(); i++) {
			ContactItem item;
			User u = null;
			JSONObject json = channels.optJSONObject(i);
			if (MediaUtils.isEmpty(json.optString("name", null))) {
				changeFlags |= 1;
				continue;
			}
			if (json.optBoolean("channel")) {
				item = parseChannel(json, tags);
			}
			else {
				String name = json.optString("name", null);
				if (!MediaUtils.isEmpty(name)) {
					u = new User(name, json.isNull("full_name") ? null : json.optString("full_name", ""), 0);
					User old = findUser(name);
					u.takeState(old);

					// For an item awaiting authorisation, a user that is not enabled gets status
					// 0; an enabled one sets bit 1 instead.
					if (json.optString("awaiting_auth").equals("true")) {
						if (!u.isEnabled()) {
							u.setStatus(0);
						}
						else {
							changeFlags |= 1;
						}
					}
					u.setJobTitle(json.optString("job_title", null));
					JSONArray userTags = json.optJSONArray("tags");
					if ((userTags != null) && (userTags.length() > 0)) {
						if (extended) {
							for (int j = 0; j < userTags.length(); j++) {
								Object tag = userTags.opt(j);
								Group group = null;
								if (tag != null) {
									String t;
									if (tag instanceof JSONObject) {
										t = ((JSONObject) tag).optString("name");
									}
									else if (tag instanceof String) {
										t = (String) tag;
									}
									else {
										t = null;
									}
									if (!MediaUtils.isEmpty(t)) {
										// groups stays in channelOrder(), so locate gives either
										// the matching group or the insertion point. If the group
										// there has another name, a Group is reused from the list
										// (its members cleared) or newly made, inserted at that
										// point, and given the signed-in user as first member. For
										// example, two users tagged "ops" give one ops group
										// holding self, then user 1, then user 2.
										int existing = groups.locate(channelOrder(), t);
										if ((existing >= 0) && (existing < groups.size())) {
											group = (Group) groups.get(existing);
										}
										if ((group != null) && (channelOrder().compare(t, group) != 0)) {
											group = null;
										}
										if ((group == null) && (existing >= 0) && (existing <= groups.size())) {
											group = findGroup(t);
											if (group == null) {
												group = new Group(t, true);
											}
											else {
												group.clearMembers();
												group.sortMode = 1;
											}
											groups.insertAt(group, existing);
											group.addMember(new User(userName));
										}
									}
								}
								if (group != null) {
									group.addMember(u);
								}
							}
						}
						else {
							u.setTags(userTags);
						}
					}
					// The previous user object's pending and core state is copied onto its
					// replacement so it survives the reload.
					if (old != null) {
						old.copyPendingTo(u);
						old.copyCoreTo(u);
					}
				}
				item = u;
			}
			// A null item here comes from parseChannel rejecting the entry (for example an adhoc
			// id), which counts as a contact-list change.
			if (item != null) {
				list.add(item);
			}
			else {
				changeFlags |= 1;
			}
		}
		list.replaceWith(groups); // appends (mergeFrom would first clear the users and channels parsed above)
	}

	/**
	 * With null JSON, the existing type 4 entries are carried over unchanged. Otherwise "cts"
	 * replaces conversationsTime without the forward-only check, each parsed conversation takes
	 * state from the one it replaces, and copyPendingTo returning true marks conversations dirty.
	 * Conversations that did not exist before are also added to created, when that list is given.
	 */
	private void loadConversations(JSONObject json, ItemList list, ItemList created) {
		if (json == null) {
			synchronized (contacts) {
				for (int i = 0; i < contacts.size(); i++) {
					ContactItem adhoc = (ContactItem) contacts.get(i);
					if (adhoc.type == 4) {
						list.add(adhoc);
					}
				}
			}
		}
		else {
			conversationsTime = json.optLong("cts");
			JSONArray arr = json.optJSONArray("conversations");
			if (arr != null) {
				for (int i = 0; i < arr.length(); i++) {
					ContactItem adhoc = AdhocConversation.fromJson(arr.optJSONObject(i));
					if (adhoc != null) {
						AdhocConversation old = findAdhocConversation(adhoc.name);
						if (old != null) {
							if (old.copyPendingTo(adhoc)) {
								dirtyFlags |= 1;
							}
							old.copyCoreTo(adhoc);
						} else {
							if (created != null) {
								created.add(adhoc);
							}
						}
						list.add(adhoc);
					}
				}
			}
		}
	}

	public void load(
		JSONObject contactsJson,
		JSONObject conversationsData,
		JSONArray ownedChannels,
		boolean enterprise,
		String user,
		int level,
		ItemList removedMutes,
		List changedIgnores,
		ItemList removedBlocks,
		ItemList removedIncomingChannelInvites,
		ItemList removedOutgoingChannelInvites,
		ItemList removedIncomingContactInvites,
		ItemList removedOutgoingContactInvites,
		ItemList newConversations) {
		// Clamped so a level of 0 or less still counts as loaded. For example, level 0 stores 1,
		// which makes isLoaded() true while the level-2 reporting stays off.
		loadLevel = level < 1 ? 1 : level;
		extended = enterprise;
		userName = user;
		changeFlags = 0;

		// Elapsed time is measured from here for the summary line logged at the end.
		long startTime = TimeUtils.getElapsedMillis();
		try {
			JSONObject json = contactsJson;
			JSONArray arr = null;
			JSONArray crosslinks = null;
			JSONObject profile = null;
			if (contactsJson != null) {
				// Uses the raw level argument, so the stored channel-list time is only replaced
				// when the caller passes 2 or more.
				if (level > 1) {
					channelListTime = contactsJson.optLong("clts");
				}
				String appVersionValue = contactsJson.optString("app_version");
				// Bit 0x2000 is set only when a non-empty version differs from the stored one.
				if (!MediaUtils.isEmpty(appVersionValue) && (StringUtils.compareText(appVersion, appVersionValue) != 0)) {
					appVersion = appVersionValue;
					changeFlags |= 0x2000;
				}
				// "buddy_list" holds JSON as a string. Once parsed, it replaces json for every
				// later lookup, including the muted, ignore and invite lists. A parse error jumps
				// to the catch below.
				if (contactsJson.has("buddy_list")) {
					json = new JSONObject(contactsJson.getString("buddy_list"));
				}
				if (json.has("contact_list")) {
					arr = json.optJSONArray("contact_list");
					// Crosslinks and the company profile are read only in enterprise mode and only
					// when contact_list exists; otherwise the logo and company name become null.
					if (enterprise) {
						crosslinks = json.optJSONArray("crosslinks");
						profile = json.optJSONObject("company_profile");
					}
				}
				// Bits of changeFlags in this class: 1 contacts, 2 muted list, 4 ignore list, 8
				// blocked channels, 0x100 incoming channel invites, 0x200 outgoing channel
				// invites, 0x400 incoming contact invites, 0x800 outgoing contact invites, 0x2000
				// app version.
				fullName = json.optString("full_name", null);
				jobTitle = json.optString("job_title", null);
				admin = json.optBoolean("admin", false);
				companyLogo = profile != null ? profile.optString("company_logo", null) : null;
				companyName = profile != null ? profile.optString("company_name", null) : null;
			}

			synchronized (contacts) {
				channelNames.reset();
				channels.reset();
			}

			if (arr != null) {
				ItemList newContacts = new ObjectList();
				newContacts.trimTo(arr.length());
				ItemList tagList = buildTags(crosslinks);
				// Parsing runs outside the contacts lock. Only the swap below holds it, so readers
				// are blocked for the swap alone.
				loadChannels(arr, tagList, newContacts);
				loadConversations(conversationsData, newContacts, newConversations);

				synchronized (contacts) {
					ItemList kept = null;
					// Old entries are detached. Those that cannot be called are kept aside and
					// reinserted after the new list is in place, unless a new entry with the same
					// key already took their slot.
					for (int i = 0; i < contacts.size(); i++) {
						ContactItem item = (ContactItem) contacts.get(i);
						item.setListener(null);
						if (!item.canCall()) {
							if (kept == null) {
								kept = new ObjectList();
							}
							kept.add(item);
						}
					}
					contacts.reset();

					// The sort must come before the settings lookups and removeDuplicates, because
					// both depend on nameOrder().
					newContacts.sort(nameOrder());

					if (extended) {
						// Channels without a crosslink get default settings before the explicit ones are applied
						for (int i = 0; i < newContacts.size(); i++) {
							ContactItem item = (ContactItem) newContacts.get(i);
							if ((item instanceof Channel) && (((Channel) item).getSettings() == null)) {
								((Channel) item).setLocked(item.getType() == 3);
								((Channel) item).setHidePowerButton(false);
								((Channel) item).setSilent(false);
								((Channel) item).setHidden(false);
								((Channel) item).setPrivate(true);
								((Channel) item).setAllowLocations(true);
							}
						}
						JSONArray channelSettings = json.optJSONArray("channels_settings");
						if (channelSettings != null) {
							for (int i = 0; i < channelSettings.length(); i++) {
								JSONObject rs = channelSettings.optJSONObject(i);
								if (rs == null) {
									continue;
								}
								JSONObject settings = rs.optJSONObject("settings");
								if (settings == null) {
									continue;
								}
								String name = rs.optString("channel");
								// Tried as a channel key first, then as a group key. Entries that
								// are not Channel instances are skipped.
								ContactItem found = (ContactItem) BufferPool.lookup(nameOrder(), newContacts, ContactItem.makeKey(name, 1));
								if (found == null) {
									found = (ContactItem) BufferPool.lookup(nameOrder(), newContacts, ContactItem.makeKey(name, 3));
								}
								if (!(found instanceof Channel)) {
									continue;
								}
								if (((Channel) found).getSettings() != null) {
									continue;
								}
								boolean dispatch = settings.optBoolean("dispatch", false);
								// When dispatch is set, the channel keeps its existing CallList or
								// gets a new one; when it is not set, the profile is cleared.
								CallList audioPlayer = ((Channel) found).getContactProfile();
								((Channel) found).setContactProfile(dispatch ? (audioPlayer == null ? new CallList() : audioPlayer) : null);
								// no_disconnect defaults to true for groups (type 3) and false for
								// channels, and dispatch forces locking on. For example, a group
								// given empty settings ends up locked, and a channel with
								// {"dispatch":true} ends up locked with a profile.
								boolean active = settings.optBoolean("no_disconnect", found.getType() == 3) || dispatch;
								((Channel) found).setLocked(active);
								((Channel) found).setHidePowerButton(settings.optBoolean("hide_power_button", false));
								((Channel) found).setSilent(settings.optBoolean("listen_only", false));
								((Channel) found).setHidden(settings.optBoolean("allow_alerts", false));
								((Channel) found).setPrivate(settings.optBoolean("allow_text_messages", true));
								((Channel) found).setAllowLocations(settings.optBoolean("allow_locations", true));
							}
						}
					}
					else if (applyOwnedChannels(ownedChannels, newContacts)) {
						// Outside extended mode, channels listed in ownedChannels get the
						// signed-in user as owner, and any owner change counts as a contact-list
						// change.
						changeFlags |= 1;
					}
					// Entries with the same key, such as a user listed twice, are collapsed, and
					// any collapse sets bit 1.
					if (BufferPool.removeDuplicates(nameOrder(), newContacts) > 0) {
						changeFlags |= 1;
					}

					contacts.trimTo(newContacts.size());
					users.reset();
					// contacts, users and channels are rebuilt from the sorted list. users and
					// channels are re-sorted at the end because they follow channelOrder() rather
					// than nameOrder().
					for (int i = 0; i < newContacts.size(); i++) {
						ContactItem contact = (ContactItem) newContacts.get(i);
						contacts.add(contact);
						contact.setListener(countCache);
						if (contact.getType() == 0) {
							users.add(contact);
						}
						if ((contact.getType() == 3) || (contact.getType() == 1)) {
							channels.add(contact);
						}
					}

					if (kept != null) {
						for (int i = 0; i < kept.size(); i++) {
							ContactItem contact = (ContactItem) kept.get(i);
							if (insertEntry(contacts, contact)) {
								contact.setListener(countCache);
								if (contact.getType() == 0) {
									users.add(contact);
								}
							}
						}
					}
					users.sort(channelOrder());
					channels.sort(channelOrder());

					// Replaced wholesale by this load's crosslink records, which parseAccount will
					// reuse on the next load.
					synchronized (accounts) {
						accounts.reset();
						if (tagList != null) {
							accounts.trimTo(tagList.size());
							accounts.mergeFrom(tagList);
						}
					}
				}
			}

			// These lists are only read outside enterprise mode. In enterprise mode they keep
			// whatever they held before.
			if (!enterprise) {
				synchronized (mutedList) {
					mutedList.reset();
					JSONArray muted = null;
					if (json != null) {
						muted = json.optJSONArray("muted_list");
					}
					// Each name gets the next sort index in JSON order. sortAndTrim then keeps one
					// copy per name and trims the list to 1000, setting bit 2 for every change.
					if (muted != null) {
						mutedList.trimTo(muted.length());
						for (int i = 0; i < muted.length(); i++) {
							String item = muted.optString(i);
							if (MediaUtils.isEmpty(item)) {
								continue;
							}
							mutedList.add(new SortEntry(item, mutedList.getSortIndex()));
							mutedList.setSortIndex(mutedList.getSortIndex() + 1);
						}
						sortAndTrim(mutedList, SortEntry.getNameComparator(), SortEntry.getAscendingComparator(),
							1000, 2, false, removedMutes);
					}
				}

				synchronized (ignoreList) {
					ignoreList.reset();
					JSONArray ignored = null;
					if (json != null) {
						ignored = json.optJSONArray("ignore_list");
					}
					if (ignored != null) {
						ignoreList.trimTo(ignored.length());
						for (int i = 0; i < ignored.length(); i++) {
							JSONObject obj = ignored.optJSONObject(i);
							if (obj == null) {
								changeFlags |= 4;
								continue;
							}
							String name = obj.optString("name");
							if (MediaUtils.isEmpty(name)) {
								continue;
							}
							// A name that is already a user is dropped from the ignore list,
							// reported to changedIgnores when the level is above 1, and sets bit
							// 4.
							if (findUser(name) == null) {
								ignoreList.add(name);
							}
							else {
								if ((loadLevel > 1) && (changedIgnores != null)) {
									changedIgnores.add(name);
								}
								changeFlags |= 4;
							}
						}
						// Duplicates are removed, but there is no trim order, so the ignore list
						// is never cut by size.
						sortAndTrim(ignoreList, StringUtils.getPrimaryFactory(), null, Integer.MAX_VALUE, 4, false, changedIgnores);
					}
				}

				synchronized (blockedChannels) {
					blockedChannels.reset();
					JSONArray blocked = null;
					if (json != null) {
						blocked = json.optJSONArray("blocked_channels_list");
					}
					if (blocked != null) {
						blockedChannels.trimTo(blocked.length());
						for (int i = 0; i < blocked.length(); i++) {
							JSONObject obj = blocked.optJSONObject(i);
							if (obj == null) {
								continue;
							}
							String name = obj.optString("name");
							if (MediaUtils.isEmpty(name)) {
								continue;
							}
							blockedChannels.add(new BlockedChannel(name, blockedChannels.getSortIndex()));
							blockedChannels.setSortIndex(blockedChannels.getSortIndex() + 1);
						}
						// Capped at 100 with bit 8, otherwise handled like the muted list.
						sortAndTrim(blockedChannels, SortEntry.getNameComparator(), SortEntry.getAscendingComparator(),
							100, 8, false, removedBlocks);
					}
				}

				synchronized (invites) {
					// cmp holds the invites that were unflagged before the reload, meaning already
					// seen. After parsing, only invites not found in cmp are flagged as new. For
					// example, previous {A unflagged, B flagged} plus a new list {A, B, C} leaves
					// A unflagged, flags B and C, and sets pendingInviteCount to 2.
					ItemList cmp = null;
					if (!invites.empty()) {
						cmp = new ObjectList();
						for (int i = 0; i < invites.size(); i++) {
							ChannelInvite invite = (ChannelInvite) invites.get(i);
							if (!invite.isFlagged()) {
								cmp.add(invite);
							}
						}
						cmp.sort(ChannelInvite.channelComparator());
					}

					invites.reset();

					JSONArray list = null;
					if (json != null) {
						list = json.optJSONArray("invite_list");
					}
					if (list != null) {
						invites.trimTo(list.length());
						for (int i = 0; i < list.length(); i++) {
							ChannelInvite invite = ChannelInvite.fromJson(list.optJSONObject(i), true);
							if (invite == null) {
								changeFlags |= 0x100;
								continue;
							}
							// An invite is dropped when it has expired, when its channel is
							// already listed, or when its channel is blocked.
							if (invite.isExpired() || (findChannel(invite.getChannelName()) != null) || isChannelBlocked(invite.getChannelName())) {
								if ((loadLevel > 1) && (removedIncomingChannelInvites != null)) {
									removedIncomingChannelInvites.add(invite);
								}
								changeFlags |= 0x100;
								continue;
							}
							invites.add(invite);
						}
					}

					// dropDuplicates is true, so a channel listed more than once loses every copy.
					// The list is then trimmed to the 50 entries that come last in timestamp
					// order.
					sortAndTrim(invites, ChannelInvite.channelComparator(), TimedEvent.getTimestampComparator(),
						50, 0x100, true, removedIncomingChannelInvites);
					pendingInviteCount = 0;
					for (int i = 0; i < invites.size(); i++) {
						ChannelInvite invite = (ChannelInvite) invites.get(i);
						if ((cmp != null) && (BufferPool.findSorted(ChannelInvite.channelComparator(), cmp, invite) != null)) {
							continue;
						}
						invite.setFlagged(true);
						pendingInviteCount++;
					}
				}

				// Outgoing channel invites are keyed by invitee through userComparator, dropped
				// when expired, and capped at 200 with bit 0x200.
				synchronized (outgoingChannelInvites) {
					outgoingChannelInvites.reset();
					JSONArray list = null;
					if (json != null) {
						list = json.optJSONArray("outgoing_channel_invite_list");
					}
					if (list != null) {
						outgoingChannelInvites.trimTo(list.length());
						for (int i = 0; i < list.length(); i++) {
							ChannelInvite invite = ChannelInvite.fromJson(list.optJSONObject(i), false);
							if (invite == null) {
								changeFlags |= 0x200;
								continue;
							}
							if (invite.isExpired()) {
								if ((loadLevel > 1) && (removedOutgoingChannelInvites != null)) {
									removedOutgoingChannelInvites.add(invite);
								}
								changeFlags |= 0x200;
								continue;
							}
							outgoingChannelInvites.add(invite);
						}
					}

					sortAndTrim(outgoingChannelInvites, ChannelInvite.userComparator(), TimedEvent.getTimestampComparator(),
						200, 0x200, true, removedOutgoingChannelInvites);
				}

				// An incoming contact invite is also dropped when it is invalid, or when its
				// sender is already a listed user who is active.
				synchronized (incomingContactInvites) {
					incomingContactInvites.reset();
					JSONArray list = null;
					if (json != null) {
						list = json.optJSONArray("incoming_contact_invite_list");
					}
					if (list != null) {
						incomingContactInvites.trimTo(list.length());
						for (int i = 0; i < list.length(); i++) {
							ContactInvite code = ContactInvite.fromJson(list.optJSONObject(i), true);
							if (code == null) {
								changeFlags |= 0x400;
								continue;
							}
							User contact = findUser(code.getUsername());
							if (!code.isValid() || code.isExpired() || ((contact != null) && contact.isActive())) {
								if ((loadLevel > 1) && (removedIncomingContactInvites != null)) {
									removedIncomingContactInvites.add(code);
								}
								changeFlags |= 0x400;
								continue;
							}
							incomingContactInvites.add(code);
						}

						sortAndTrim(incomingContactInvites, ContactInvite.usernameComparator(), ContactInvite.timeComparator(),
							200, 0x400, true, removedIncomingContactInvites);
					}
				}

				// Outgoing contact invites are keyed by address and capped at 200 with bit 0x800.
				synchronized (outgoingContactInvites) {
					outgoingContactInvites.reset();
					JSONArray list = null;
					if (json != null) {
						list = json.optJSONArray("outgoing_contact_invite_list");
					}
					if (list != null) {
						outgoingContactInvites.trimTo(list.length());
						for (int i = 0; i < list.length(); i++) {
							ContactInvite code = ContactInvite.fromJson(list.optJSONObject(i), false);
							if (code == null) {
								changeFlags |= 0x800;
								continue;
							}
							if (!code.isValid() || code.isExpired()) {
								if ((loadLevel > 1) && (removedOutgoingContactInvites != null)) {
									removedOutgoingContactInvites.add(code);
								}
								changeFlags |= 0x800;
								continue;
							}
							outgoingContactInvites.add(code);
						}

						sortAndTrim(outgoingContactInvites, ContactInvite.addressComparator(), ContactInvite.timeComparator(),
							200, 0x800, true, removedOutgoingContactInvites);
					}
				}
			}
		}
		catch (JSONException e) {
			// Lists handled before the parse error keep their new contents, and lists after it
			// keep their old ones.
			Logger.logWarning("Error parsing contact list (" + e.getMessage() + ")");
		}

		long t = TimeUtils.getElapsedMillis() - startTime;
		// Logs the entry count, the load time in seconds to one decimal place, and the size of
		// each secondary list.
		Logger.logInfo("Loaded contact list with " + contacts.size() + " entries in " + MediaUtils.formatDouble(t / 1000.0F, 1) + " sec (bu: " + ignoreList.size() + "; mu: " + mutedList.size() + "; iu: " + incomingContactInvites.size() + "; ou: " + outgoingContactInvites.size() + "; bc: " + blockedChannels.size() + "; ic: " + invites.size() + "; oc: " + outgoingChannelInvites.size() + ")");
	}

	// Sorts the list, drops duplicates and trims it to the given size
	private void sortAndTrim(ItemList list, SortComparator order, SortComparator trimOrder, int max, int flag, boolean dropDuplicates, List removed) {
		// The list is sorted by order, then adjacent items with equal keys are scanned. Later
		// copies are removed and reported; with dropDuplicates, the first copy goes too. For
		// example, [a, a, b] becomes [b], and [a, b, b] becomes [a] through the check after the
		// loop. Without dropDuplicates they become [a, b] and [a, b].
		if (list != null && !list.empty()) {
			if (order != null && !list.empty()) {
				list.sort(order);
				boolean duplicate = false;
				int i = 1;
				while (i < list.size()) {
					Object item = list.get(i);
					int prev = i - 1;
					if (order.compare(item, list.get(prev)) == 0) {
						if (loadLevel > 1 && removed != null) {
							removed.add(list.get(i));
						}
						changeFlags |= flag;
						list.remove(i);
						duplicate = true;
						continue;
					}
					if (duplicate && dropDuplicates) {
						list.remove(prev);
					} else {
						i++;
					}
					duplicate = false;
				}
				if (duplicate && dropDuplicates) {
					list.remove(list.size() - 1);
				}
			}
			// When the list exceeds max, it is sorted by trimOrder, the first size - max items are
			// removed and reported, and it is sorted back into order. For example, 52 invites with
			// max 50 lose the first two in timestamp order.
			if (trimOrder != null && !list.empty() && list.size() > max) {
				list.sort(trimOrder);
				int excess = list.size() - max;
				for (int i = 0; i < excess; i++) {
					if (loadLevel > 1 && removed != null) {
						removed.add(list.get(0));
					}
					changeFlags |= flag;
					list.remove(0);
				}
				if (order != null) {
					list.sort(order);
				}
			}
		}
	}

	/**
	 * Looks up each owned name as a type 1 key in all, which must already be sorted by
	 * nameOrder(). Returns true if any setOwner call reported a change. Items without a readable
	 * "name" are skipped.
	 */
	private boolean applyOwnedChannels(JSONArray owned, ItemList all) {
		if ((owned == null) || (contacts == null)) {
			return false;
		}
		boolean changed = false;
		for (int i = 0; i < owned.length(); i++) {
			try {
				String name = owned.getJSONObject(i).getString("name");
				Channel ch = (Channel) BufferPool.lookup(nameOrder(), all, ContactItem.makeKey(name, 1));
				if (ch != null) {
					if (ch.setOwner(userName) || changed) {
						changed = true;
					}
				}
			} catch (JSONException e) {
			}
		}
		return changed;
	}

	/**
	 * Returns null for a missing or empty name and for adhoc ids, since adhoc conversations come
	 * from the conversations JSON instead.
	 */
	private Channel parseChannel(JSONObject obj, ItemList tags) {
		if (obj == null) {
			return null;
		}

		String name = obj.optString("name", null);
		if (MediaUtils.isEmpty(name)) {
			return null;
		}
		if (AdhocConversation.isAdhocId(name)) {
			return null;
		}

		ContactInfo settings = null;
		ItemList messageQueue = null;

		// When crosslink records exist, a "shared_with" array yields the matching ContactInfo
		// records as messageQueue. Without that array, a "crosslink" id yields settings. Ids with
		// no match are ignored.
		if (tags != null) {
			JSONArray sharedWith = obj.optJSONArray("shared_with");
			if (sharedWith != null) {
				for (int i = 0; i < sharedWith.length(); i++) {
					ContactInfo ci;
					synchronized (tags) {
						ci = (ContactInfo) BufferPool.findSorted(ContactInfo.getComparator(), tags, sharedWith.optString(i));
					}
					if (ci != null) {
						if (messageQueue == null) {
							messageQueue = new ObjectList(ci);
						} else {
							messageQueue.add(ci);
						}
					}
				}
			} else {
				String tag = obj.optString("crosslink", null);
				if (!MediaUtils.isEmpty(tag)) {
					synchronized (tags) {
						settings = (ContactInfo) BufferPool.findSorted(ContactInfo.getComparator(), tags, tag);
					}
				}
			}
		}

		String channelFullName = obj.optString("full_name", null);
		Channel channel = new Channel(name, channelFullName, false, true, 1);
		// The replaced channel of the same name, if any, supplies the new channel's state.
		Channel old = findChannel(name);
		channel.takeState(old);
		if (obj.has("passwordonlyhash")) {
			channel.setPasswordHash(obj.optString("passwordonlyhash"));
		}

		// Outside extended mode the per-channel flags come from the JSON and are also written onto
		// the old channel object, which other holders may still reference.
		if (!extended) {
			channel.takeState(old);
			channel.imagesAllowed = obj.optBoolean("images", true);
			channel.allowTextMessages = obj.optBoolean("allow_text_messages", true);
			channel.ignoreUntrusted = obj.optBoolean("ignore_untrusted", false);
			channel.setOwner(obj.optString("owner", channel.owner));
			if (old != null) {
				old.imagesAllowed = channel.imagesAllowed;
				old.allowTextMessages = channel.allowTextMessages;
				old.ignoreUntrusted = channel.ignoreUntrusted;
			}
		}

		channel.settings = settings;
		channel.messageQueue = messageQueue;
		// Pending changes copied from the old channel count as a contact-list change.
		if (old != null) {
			if (old.copyPendingTo(channel)) {
				changeFlags |= 1;
			}
			old.copyCoreTo(channel);
		}
		// "connected" is read only outside extended mode and only when present, so otherwise the
		// value taken from the old channel stands.
		if (!extended && obj.has("connected")) {
			channel.connected = obj.optBoolean("connected", true);
		}

		return channel;
	}

	/**
	 * Returns null for a missing or empty id. A record already in accounts is updated in place
	 * with readParams and returned, so references to it stay current; otherwise a new record is
	 * built.
	 */
	private ContactInfo parseAccount(JSONObject obj) {
		if (obj == null) {
			return null;
		}
		String id = obj.optString("id", null);
		if (MediaUtils.isEmpty(id)) {
			return null;
		}
		ContactInfo existing;
		synchronized (accounts) {
			existing = (ContactInfo) BufferPool.findSorted(ContactInfo.getComparator(), accounts, id);
		}
		if (existing != null) {
			existing.readParams(obj);
			return existing;
		}
		return ContactInfo.fromJson(obj);
	}

	public ContactInfo findAccount(String id) {
		synchronized (accounts) {
			return (ContactInfo) BufferPool.findSorted(ContactInfo.getComparator(), accounts, id);
		}
	}

	/**
	 * The visitor runs while the contacts lock is held, so it sees a list that does not change
	 * during the walk.
	 */
	public void forEachEntry(Visitor visitor) {
		synchronized (contacts) {
			for (int i = 0; i < contacts.size(); i++) {
				visitor.dispatch((ContactItem) contacts.get(i));
			}
		}
	}

	/**
	 * Walks a sorted copy of users in defaultOrder(), starting just after current and wrapping,
	 * and returns the first user that can be called, or null if none can. A null or non-user
	 * current gives the first user without checking it. For example, with [a, b, c], current b and
	 * c not callable, the result is a.
	 */
	public ContactItem nextContact(ContactItem current) {
		ItemList tmp = new ObjectList();
		synchronized (contacts) {
			tmp.replaceWith(users);
		}
		if (tmp.size() == 0) {
			return null;
		}
		tmp.sort(defaultOrder());
		if ((current == null) || (current.type != 0)) {
			return (User) tmp.get(0);
		}
		int index = BufferPool.indexOfSorted(defaultOrder(), tmp, current);
		if (index != -1) {
			index++;
			if (index >= tmp.size()) {
				index = 0;
			}
		}
		else {
			index = 0;
		}
		for (int n = 0; n < tmp.size(); n++) {
			ContactItem next = (ContactItem) tmp.get(index);
			if (next.canCall()) {
				return (User) next;
			}
			index = (index + 1) % tmp.size();
		}
		return null;
	}

	/**
	 * Steps one place back in defaultOrder() and wraps from the first user to the last. There is
	 * no canCall check here, and a current that is not found gives index 0.
	 */
	public ContactItem previousContact(ContactItem current) {
		ItemList tmp = new ObjectList();
		synchronized (contacts) {
			tmp.replaceWith(users);
		}
		if (tmp.size() == 0) {
			return null;
		}
		tmp.sort(defaultOrder());
		if ((current == null) || (current.type != 0)) {
			return (User) tmp.get(0);
		}
		int index = BufferPool.indexOfSorted(defaultOrder(), tmp, current);
		if (index != -1) {
			if (index == 0) {
				index = tmp.size();
			}
			index--;
		}
		else {
			index = 0;
		}
		return (User) tmp.get(index);
	}

	/**
	 * Steps forward through channels and groups in channelOrder(), wrapping with the modulo. A
	 * null current, a non-channel current or an unknown current gives the first entry.
	 */
	public ContactItem nextChannel(ContactItem current) {
		synchronized (channels) {
			if (channels.size() == 0) {
				return null;
			}
			if ((current == null) || ((current.type != 1) && (current.type != 3))) {
				return (Channel) channels.get(0);
			}
			int index = BufferPool.indexOfSorted(channelOrder(), channels, current);
			if (index != -1) {
				index = (index + 1) % channels.size();
			}
			else {
				index = 0;
			}
			return (Channel) channels.get(index);
		}
	}

	/**
	 * Same walk as nextChannel but backward; from the first entry it moves to the last.
	 */
	public ContactItem previousChannel(ContactItem current) {
		synchronized (channels) {
			if (channels.size() == 0) {
				return null;
			}
			if ((current == null) || ((current.type != 1) && (current.type != 3))) {
				return (Channel) channels.get(0);
			}
			int index = BufferPool.indexOfSorted(channelOrder(), channels, current);
			if (index != -1) {
				if (index == 0) {
					index = channels.size();
				}
				index--;
			}
			else {
				index = 0;
			}
			return (Channel) channels.get(index);
		}
	}

	/**
	 * Returns null for an empty name; otherwise builds the same key form that findEntry and
	 * nameOrder() compare on.
	 */
	public ContactItem findByNameAndType(String name, int type) {
		if (MediaUtils.isEmpty(name)) {
			return null;
		}
		return findEntry(ContactItem.makeKey(name, type));
	}

	/**
	 * When there is no exact match, extended mode with refreshEntry set retries the other of
	 * channel and group. For example, channel "ops" can be answered by group "ops".
	 */
	public ContactItem findMatching(ContactItem item, boolean refreshEntry) {
		if (item == null) {
			return null;
		}
		ContactItem res = findEntry(item.getKey());
		if ((res == null) && extended && refreshEntry) {
			int type = item.type;
			if ((type == 1) || (type == 3)) {
				res = findByNameAndType(item.name, type != 1 ? 1 : 3);
			}
		}
		return res;
	}

	public ContactItem findSameEntry(ContactItem item) {
		if (item == null) {
			return null;
		}
		return findEntry(item.getKey());
	}

	/**
	 * Binary-locates the key in contacts and confirms equality, because locate may return an
	 * insertion point. reservedList is checked only after contacts misses.
	 */
	public ContactItem findEntry(String key) {
		if (MediaUtils.isEmpty(key)) {
			return null;
		}
		synchronized (contacts) {
			int index = contacts.locate(nameOrder(), key);
			if ((index >= 0) && (index < contacts.size())) {
				ContactItem item = (ContactItem) contacts.get(index);
				if (nameOrder().compare(item, key) == 0) {
					return item;
				}
			}
		}
		synchronized (reservedList) {
			int index = reservedList.locate(nameOrder(), key);
			if ((index >= 0) && (index < reservedList.size())) {
				ContactItem item = (ContactItem) reservedList.get(index);
				if (nameOrder().compare(item, key) == 0) {
					return item;
				}
			}
			return null;
		}
	}

	/**
	 * Adhoc ids are refused here. The group fallback applies only in extended mode.
	 */
	public Channel findChannelOrGroup(String name) {
		if (MediaUtils.isEmpty(name)) {
			return null;
		}
		if (AdhocConversation.isAdhocId(name)) {
			return null;
		}
		Channel res = (Channel) findByNameAndType(name, 1);
		return (res == null && extended) ? (Group) findByNameAndType(name, 3) : res;
	}

	/**
	 * Adhoc ids are looked up as type 4; other names are looked up like findChannelOrGroup.
	 */
	public Channel findConversation(String name) {
		if (MediaUtils.isEmpty(name)) {
			return null;
		}
		if (AdhocConversation.isAdhocId(name)) {
			return (AdhocConversation) findByNameAndType(name, 4);
		}
		Channel res = (Channel) findByNameAndType(name, 1);
		return (res == null && extended) ? (Group) findByNameAndType(name, 3) : res;
	}

	/**
	 * Same as findConversation but without the group fallback.
	 */
	public Channel findEntryForCall(String name) {
		if (MediaUtils.isEmpty(name)) {
			return null;
		}
		if (AdhocConversation.isAdhocId(name)) {
			return (AdhocConversation) findByNameAndType(name, 4);
		}
		return (Channel) findByNameAndType(name, 1);
	}

	public Channel findChannel(String name) {
		return (Channel) findByNameAndType(name, 1);
	}

	/**
	 * The entry whose Contact id (Contact.buildId of its name and type) or key (ContactItem.makeKey,
	 * as intents and the widget carry it) is the given one. Contacts are searched before reserved entries.
	 */
	public ContactItem findById(String id) {
		// A linear scan, since neither the id nor the key form is known in advance. A match in
		// contacts wins over one in reservedList.
		if (MediaUtils.isEmpty(id)) {
			return null;
		}
		synchronized (contacts) {
			for (int i = 0; i < contacts.size(); i++) {
				ContactItem item = (ContactItem) contacts.get(i);
				if (id.equals(item.getId()) || id.equals(item.getKey())) {
					return item;
				}
			}
		}
		synchronized (reservedList) {
			for (int i = 0; i < reservedList.size(); i++) {
				ContactItem item = (ContactItem) reservedList.get(i);
				if (id.equals(item.getId()) || id.equals(item.getKey())) {
					return item;
				}
			}
		}
		return null;
	}

	/**
	 * The list's current entry for a contact (same key), which may be a newer object than the one
	 * a screen or tunnel holds; null when the contact is no longer listed.
	 */
	public ContactItem find(Contact contact) {
		return (contact instanceof ContactItem) ? findSameEntry((ContactItem) contact) : null;
	}

	/** The list's current entry for a contact a tunnel, task or screen holds (same key). */
	public ContactItem findNextByRef(ContactItem item) {
		return findSameEntry(item);
	}

	public boolean contains(ContactItem item) {
		return findSameEntry(item) != null;
	}

	/** The user entry of that name (participants, senders and account entries are users). */
	public User findOwnEntry(String name) {
		return findUser(name);
	}

	/** A user of that name, else the channel, group or adhoc conversation of that name. */
	public ContactItem findUserOrChannel(String name) {
		ContactItem res = findUser(name);
		return (res != null) ? res : findConversation(name);
	}

	/**
	 * A conversation being left or removed: its entry holds the removal state that
	 * enterStateFallback sets until the server answers, so it no longer receives.
	 */
	public boolean isRemoving(String name) {
		Channel channel = findConversation(name);
		return (channel != null) && !channel.canReceive();
	}

	/** A channel of that name whose owner is the signed-in user. */
	public boolean isOwnChannel(String name) {
		Channel channel = findChannel(name);
		return (channel != null) && channel.isOwnerName(userName);
	}

	public int getChannelCount() {
		synchronized (channels) {
			return channels.size();
		}
	}

	/** Users whose presence is online (status 2). */
	public int getOnlineCount() {
		// users changes only under the contacts lock, so it is read under that lock here.
		int count = 0;
		synchronized (contacts) {
			for (int i = 0; i < users.size(); i++) {
				if (((ContactItem) users.get(i)).getEffectiveStatus() == 2) {
					count++;
				}
			}
		}
		return count;
	}

	public Group findGroup(String name) {
		return (Group) findByNameAndType(name, 3);
	}

	public AdhocConversation findAdhocConversation(String name) {
		if (!AdhocConversation.isAdhocId(name)) {
			return null;
		}
		return (AdhocConversation) findByNameAndType(name, 4);
	}

	/**
	 * A reserved user entry takes precedence over a listed one. The reserved lookup uses the type
	 * 0 key, while users is searched by plain name in channelOrder().
	 */
	public User findUser(String name) {
		if (MediaUtils.isEmpty(name)) {
			return null;
		}
		synchronized (reservedList) {
			String key = ContactItem.makeKey(name, 0);
			ContactItem u = (ContactItem) BufferPool.findSorted(nameOrder(), reservedList, key);
			if (u instanceof User) {
				return (User) u;
			}
		}
		synchronized (contacts) {
			return (User) BufferPool.findSorted(channelOrder(), users, name);
		}
	}

	/**
	 * The cached names answer first; otherwise the listed channel decides. An unknown name gives
	 * false.
	 */
	public boolean isActiveChannel(String name) {
		if (MediaUtils.isEmpty(name)) {
			return false;
		}
		synchronized (contacts) {
			if (BufferPool.containsString(channelNames, name)) {
				return true;
			}
		}
		Channel channel = findChannel(name);
		if (channel != null) {
			return channel.isChannelActive();
		}
		return false;
	}

	/**
	 * isIgnored and getIgnoredNames read the confirmed and pending-add state together, since
	 * pending adds are already in ignoreList.
	 */
	public boolean isIgnored(String name) {
		synchronized (ignoreList) {
			return BufferPool.containsString(ignoreList, name);
		}
	}

	public List getIgnoredNames() {
		ArrayList<String> res = new ArrayList<>();
		synchronized (ignoreList) {
			for (int i = 0; i < ignoreList.size(); i++) {
				res.add((String) ignoreList.get(i));
			}
			return res;
		}
	}

	public boolean isChannelBlocked(String name) {
		if (MediaUtils.isEmpty(name)) {
			return false;
		}
		synchronized (blockedChannels) {
			return BufferPool.findSorted(SortEntry.getNameComparator(), blockedChannels, name) != null;
		}
	}

	public boolean isHidden(String name) {
		if (MediaUtils.isEmpty(name)) {
			return false;
		}
		synchronized (hiddenNames) {
			return BufferPool.containsString(hiddenNames, name);
		}
	}

	public boolean isMuted(String name) {
		synchronized (mutedList) {
			return BufferPool.findSorted(SortEntry.getNameComparator(), mutedList, name) != null;
		}
	}

	public ChannelInvite findInvite(String name) {
		synchronized (invites) {
			return (ChannelInvite) BufferPool.findSorted(ChannelInvite.channelComparator(), invites, name);
		}
	}

	/**
	 * Taking out a flagged invite also lowers pendingInviteCount, and any removal sets bit 0x100.
	 */
	public ChannelInvite removeInvite(String name) {
		if (name != null) {
			synchronized (invites) {
				ChannelInvite invite = (ChannelInvite) BufferPool.removeSorted(ChannelInvite.channelComparator(), invites, name);
				if (invite != null) {
					if (invite.isFlagged()) {
						pendingInviteCount--;
					}
					changeFlags |= 0x100;
					return invite;
				}
			}
		}
		return null;
	}

	/**
	 * invites is sorted by channel, not by sender, so the whole list is scanned. Removed invites
	 * are collected only when the level is above 1, so the result can be null even when invites
	 * were removed.
	 */
	public ItemList removeInvitesFromUser(String name) {
		ItemList removed = null;
		if (name != null) {
			synchronized (invites) {
				int i = 0;
				while (i < invites.size()) {
					ChannelInvite invite = (ChannelInvite) invites.get(i);
					if (ContactItem.namesEqual(name, invite.getUserName())) {
						if (invite.isFlagged()) {
							pendingInviteCount--;
						}
						invites.remove(i);
						changeFlags |= 0x100;
						if (loadLevel > 1) {
							if (removed == null) {
								removed = new ObjectList();
							}
							removed.add(invite);
						}
						continue;
					}
					i++;
				}
				return removed;
			}
		}
		return null;
	}

	public ItemList removeOutgoingInvitesToUser(String name) {
		synchronized (outgoingChannelInvites) {
			// Outgoing invites are sorted by invitee, so all invites to this user sit together
			// starting at the located index. Removal stops at the first different user, and the
			// result is null when none matched.
			int index = outgoingChannelInvites.locate(ChannelInvite.userComparator(), name);
			ItemList removed = null;
			if ((index >= 0) && (index < outgoingChannelInvites.size())) {
				while (index < outgoingChannelInvites.size()) {
					ChannelInvite invite = (ChannelInvite) outgoingChannelInvites.get(index);
					if (!ContactItem.namesEqual(name, invite.getUserName())) {
						break;
					}
					if (removed == null) {
						removed = new ObjectList();
					}
					removed.add(invite);
					outgoingChannelInvites.remove(index);
					changeFlags |= 0x200;
				}
				return removed;
			}
			return null;
		}
	}

	/**
	 * Calls clearPendingAll on every listed and reserved entry and reports whether any returned
	 * true. key is set only when zeroing the unread cache changed its value.
	 */
	public boolean applyFlag(FlagHolder key) {
		boolean flag = false;
		synchronized (contacts) {
			for (int i = 0; i < contacts.size(); i++) {
				flag |= ((ContactItem) contacts.get(i)).clearPendingAll(null);
			}
		}
		synchronized (reservedList) {
			for (int i = 0; i < reservedList.size(); i++) {
				flag |= ((ContactItem) reservedList.get(i)).clearPendingAll(null);
			}
		}
		if (countCache.setIfChanged(0) && key != null) {
			key.setValue(true);
		}
		return flag;
	}

	/**
	 * Unlike ignoreNames, these change the list directly without recording pending adds or
	 * removes, setting bit 4 for each name actually changed.
	 */
	public boolean addIgnored(List list) {
		boolean changed = false;
		if (list != null) {
			synchronized (ignoreList) {
				for (int i = 0; i < list.size(); i++) {
					if (BufferPool.addString(ignoreList, (String) list.get(i))) {
						changeFlags |= 4;
						changed = true;
					}
				}
			}
		}
		return changed;
	}

	public boolean removeIgnored(List list) {
		boolean changed = false;
		if (list != null) {
			synchronized (ignoreList) {
				for (int i = 0; i < list.size(); i++) {
					if (BufferPool.removeString(ignoreList, (String) list.get(i))) {
						changeFlags |= 4;
						changed = true;
					}
				}
			}
		}
		return changed;
	}

	/**
	 * Nothing happens before load. Each entry that holds a saved Snapshot gets it applied and
	 * dropped. Then pending mute, ignore and block edits are undone, and a list's change bit is
	 * cleared only if it had pending edits.
	 */
	public void revertPendingChanges(FlagHolder contactsRestored, FlagHolder mutedListChanged, FlagHolder ignoreListChanged, FlagHolder blockedChannelsChanged) {
		if (!isLoaded()) {
			return;
		}
		boolean anyRestored = false;
		synchronized (contacts) {
			for (int i = 0; i < contacts.size(); i++) {
				ContactItem item = (ContactItem) contacts.get(i);
				// An entry with a saved state gets that state back, and the state is dropped. contactsRestored
				// learns whether any entry was restored.
				Snapshot s = item.state;
				boolean f;
				if (s != null) {
					item.state = null;
					s.apply(item);
					f = true;
				}
				else {
					f = false;
				}
				anyRestored |= f;
			}
		}
		if (contactsRestored != null) {
			contactsRestored.setValue(anyRestored);
		}
		if (revertPending(mutedList, mutedListChanged)) {
			changeFlags &= ~2;
		}
		if (revertPending(ignoreList, ignoreListChanged)) {
			changeFlags &= ~4;
		}
		if (revertPending(blockedChannels, blockedChannelsChanged)) {
			changeFlags &= ~8;
		}
	}

	// Undoes pending additions and removals of a queue
	private static boolean revertPending(DualQueue dq, FlagHolder key) {
		// Pending adds are taken back out of the queue, and pending removes are put back with sort
		// key Long.MIN_VALUE when they are SortEntry items. Both pending lists are then emptied.
		// key is set when an item was actually removed or reinserted, and the method returns true
		// whenever any edit was pending.
		synchronized (dq) {
			boolean hasPendingAdds = dq.hasPendingAdds();
			if (!hasPendingAdds && !dq.hasPendingRemoves()) {
				return false;
			}
			if (dq.hasPendingAdds()) {
				for (int i = 0; i < dq.getPendingAdds().size(); i++) {
					if (BufferPool.removeSorted(SortEntry.getNameComparator(), dq, dq.getPendingAdds().get(i)) != null && key != null) {
						key.setValue(true);
					}
				}
				dq.getPendingAdds().reset();
			}
			if (dq.hasPendingRemoves()) {
				for (int i = 0; i < dq.getPendingRemoves().size(); i++) {
					Object item = dq.getPendingRemoves().get(i);
					if (item instanceof SortEntry) {
						((SortEntry) item).setSortKey(Long.MIN_VALUE);
					}
					if (BufferPool.addSorted(SortEntry.getNameComparator(), dq, item) && key != null) {
						key.setValue(true);
					}
				}
				dq.getPendingRemoves().reset();
			}
			return true;
		}
	}

	public ChannelInvite addInvite(String channelName, String inviter, String password, ItemList removed) {
		// Refused for an empty channel or inviter, for a blocked channel, or when an invite for
		// that channel already exists, in which case the result is null.
		if (MediaUtils.isEmpty(channelName) || MediaUtils.isEmpty(inviter) || isChannelBlocked(channelName)) {
			return null;
		}
		synchronized (invites) {
			int index = invites.locate(ChannelInvite.channelComparator(), channelName);
			if ((index < 0) || (index > invites.size())) {
				return null;
			}
			if ((index < invites.size()) && (ChannelInvite.channelComparator().compare(channelName, invites.get(index)) == 0)) {
				return null;
			}
			ChannelInvite invite = new ChannelInvite(channelName, password, inviter, TimeUtils.getWallClockMillis(), true);
			// New invites start flagged and counted, then the list is trimmed to 50 by timestamp.
			// Trimmed flagged invites lower the count, checking only the entries appended to
			// removed after base. This is done only when removed is given.
			invite.setFlagged(true);
			invites.insertAt(invite, index);
			changeFlags |= 0x100;
			pendingInviteCount++;

			int base = removed != null ? removed.size() : 0;
			BufferPool.trimSorted(TimedEvent.getTimestampComparator(), invites, 50, removed);
			if ((removed != null) && (removed.size() != base)) {
				for (int i = base; i < removed.size(); i++) {
					ChannelInvite r = (ChannelInvite) removed.get(i);
					if (r.isFlagged()) {
						pendingInviteCount--;
					}
				}
			}
			return invite;
		}
	}

	/**
	 * All invites made in one call share one timestamp. The password hash is sent only for
	 * protected channels. A name that already has an invite in the list is skipped, and the result
	 * holds only the invites created, or null.
	 */
	public ItemList addOutgoingChannelInvites(Channel channel, ItemList names, ItemList removed) {
		if ((channel == null) || (names == null) || names.empty()) {
			return null;
		}
		long timestamp = TimeUtils.getWallClockMillis();
		synchronized (outgoingChannelInvites) {
			ItemList created = null;
			for (int i = 0; i < names.size(); i++) {
				String u = (String) names.get(i);
				if (MediaUtils.isEmpty(u)) {
					continue;
				}
				ChannelInvite invite = new ChannelInvite(channel.name, channel.isPasswordProtected() ? channel.passwordHash : null, u, timestamp, false);

				int index = outgoingChannelInvites.locate(ChannelInvite.userComparator(), invite);
				if ((index < 0) || (index > outgoingChannelInvites.size())) {
					continue;
				}
				if ((index < outgoingChannelInvites.size()) && (ChannelInvite.userComparator().compare(invite, outgoingChannelInvites.get(index)) == 0)) {
					continue;
				}
				outgoingChannelInvites.insertAt(invite, index);
				changeFlags |= 0x200;
				if (created == null) {
					created = new ObjectList();
				}
				created.add(invite);
			}
			if (BufferPool.trimSorted(TimedEvent.getTimestampComparator(), outgoingChannelInvites, 200, removed) > 0) {
				changeFlags |= 0x200;
			}
			return created;
		}
	}

	/**
	 * One invite is kept per sender. The same code (ignoring case) gives null, while a different
	 * code replaces the older invite, which goes to removed.
	 */
	public ContactInvite addIncomingInvite(String code, String username, ItemList removed) {
		if (MediaUtils.isEmpty(code) || MediaUtils.isEmpty(username)) {
			return null;
		}
		synchronized (incomingContactInvites) {
			int index = incomingContactInvites.locate(ContactInvite.usernameComparator(), username);
			if ((index < 0) || (index > incomingContactInvites.size())) {
				return null;
			}
			if (index < incomingContactInvites.size()) {
				ContactInvite existing = (ContactInvite) incomingContactInvites.get(index);
				if (ContactInvite.usernameComparator().compare(existing, username) == 0) {
					if (code.compareToIgnoreCase(existing.getCode()) == 0) {
						return null;
					}
					if (removed != null) {
						removed.add(existing);
					}
					incomingContactInvites.remove(index);
				}
			}
			ContactInvite invite = new ContactInvite(code, username, TimeUtils.getWallClockMillis());
			incomingContactInvites.insertAt(invite, index);
			BufferPool.trimSorted(ContactInvite.timeComparator(), incomingContactInvites, 200, removed);
			changeFlags |= 0x400;
			return invite;
		}
	}

	/**
	 * One invite is kept per address, and a non-positive duration is refused. An existing invite
	 * for the address gives null.
	 */
	public ContactInvite addOutgoingInvite(String email, int duration, ItemList removed) {
		if (MediaUtils.isEmpty(email) || (duration <= 0)) {
			return null;
		}
		synchronized (outgoingContactInvites) {
			int index = outgoingContactInvites.locate(ContactInvite.addressComparator(), email);
			if ((index < 0) || (index > outgoingContactInvites.size())) {
				return null;
			}
			if ((index < outgoingContactInvites.size()) && (ContactInvite.addressComparator().compare(email, outgoingContactInvites.get(index)) == 0)) {
				return null;
			}
			ContactInvite invite = new ContactInvite(email, duration, TimeUtils.getWallClockMillis());
			outgoingContactInvites.insertAt(invite, index);
			BufferPool.trimSorted(ContactInvite.timeComparator(), outgoingContactInvites, 200, removed);
			changeFlags |= 0x800;
			return invite;
		}
	}

	public ChannelInvite getSingleInvite() {
		synchronized (invites) {
			if (invites.size() == 1) {
				return (ChannelInvite) invites.get(0);
			}
			return null;
		}
	}

	/**
	 * Returns adhoc conversations that are not online, or null when there are none.
	 */
	public ItemList getAdhocConversations() {
		synchronized (contacts) {
			ItemList res = null;
			for (int i = 0; i < contacts.size(); i++) {
				ContactItem entry = (ContactItem) contacts.get(i);
				if (!(entry instanceof AdhocConversation)) {
					continue;
				}
				if (entry.isOnline()) {
					continue;
				}
				if (res == null) {
					res = new ObjectList(entry);
				}
				else {
					res.add(entry);
				}
			}
			return res;
		}
	}

	/**
	 * Picks the offline adhoc conversation whose last activity is closest to the current time. For
	 * example, at time 10000, activities at 9000 and 4000 give ages 1000 and 6000, so the first is
	 * chosen.
	 */
	public AdhocConversation findLatestAdhoc() {
		synchronized (contacts) {
			AdhocConversation res = null;
			long best = Long.MAX_VALUE;
			for (int i = 0; i < contacts.size(); i++) {
				ContactItem entry = (ContactItem) contacts.get(i);
				if (entry instanceof AdhocConversation && !entry.isOnline()) {
					long age = MathUtils.abs(TimeUtils.getElapsedMillis() - ((AdhocConversation) entry).getLastActivityTime());
					if (best > age) {
						res = (AdhocConversation) entry;
						best = age;
					}
				}
			}
			return res;
		}
	}

	public boolean hasChannels() {
		synchronized (contacts) {
			for (int i = 0; i < contacts.size(); i++) {
				if (((ContactItem) contacts.get(i)).type == 1) {
					return true;
				}
			}
			return false;
		}
	}

	public boolean hasDisabledUsers() {
		synchronized (contacts) {
			for (int i = 0; i < contacts.size(); i++) {
				ContactItem item = (ContactItem) contacts.get(i);
				if ((item.type == 0) && !item.isEnabled()) {
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * Adds directly without recording a pending add; the server state is assumed to match. Trims
	 * to 1000 and calls afterReset on the queue.
	 */
	public void addMuted(String name) {
		synchronized (mutedList) {
			if (BufferPool.addSorted(SortEntry.getNameComparator(), mutedList, new SortEntry(name, mutedList.getSortIndex()))) {
				mutedList.setSortIndex(mutedList.getSortIndex() + 1);
				changeFlags |= 2;
			}
			if (BufferPool.trimSorted(SortEntry.getAscendingComparator(), mutedList, 1000, null) > 0) {
				changeFlags |= 2;
			}
			mutedList.afterReset();
		}
	}

	public void removeMuted(String name) {
		synchronized (mutedList) {
			if (BufferPool.removeSorted(SortEntry.getNameComparator(), mutedList, name) != null) {
				changeFlags |= 2;
			}
		}
	}

	/**
	 * Refused while the same name is a pending remove, and false if it is already muted. A new
	 * entry is recorded as a pending add. When over 1000 and unmuted is given, the trimmed entries
	 * become pending removes and their names are reported so the caller can unmute them too.
	 */
	public boolean muteName(String name, ItemList unmuted) {
		if (isLoaded() && !MediaUtils.isEmpty(name)) {
			synchronized (mutedList) {
				if (!mutedList.hasPendingRemoves() || BufferPool.findSorted(SortEntry.getNameComparator(), mutedList.getPendingRemoves(), name) == null) {
					SortEntry entry = new SortEntry(name, mutedList.getSortIndex());
					if (BufferPool.addSorted(SortEntry.getNameComparator(), mutedList, entry)) {
						mutedList.setSortIndex(entry.getSortKey() + 1);
						mutedList.afterReset();
						BufferPool.addSorted(SortEntry.getNameComparator(), mutedList.getPendingAdds(), entry);
						if ((unmuted != null) && (mutedList.size() > 1000)) {
							ItemList trimmed = new ObjectList();
							BufferPool.trimSorted(SortEntry.getAscendingComparator(), mutedList, 1000, trimmed);
							for (int i = 0; i < trimmed.size(); i++) {
								SortEntry e = (SortEntry) trimmed.get(i);
								BufferPool.addSorted(SortEntry.getNameComparator(), mutedList.getPendingRemoves(), e);
								unmuted.add(e.getName());
							}
						}
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Refused while the name is a pending add. The removed entry is kept as a pending remove, so a
	 * rejected unmute can restore it.
	 */
	public boolean unmute(String name) {
		if (isLoaded() && !MediaUtils.isEmpty(name)) {
			synchronized (mutedList) {
				if (!mutedList.hasPendingAdds() || BufferPool.findSorted(SortEntry.getNameComparator(), mutedList.getPendingAdds(), name) == null) {
					SortEntry entry = (SortEntry) BufferPool.removeSorted(SortEntry.getNameComparator(), mutedList, name);
					if (entry != null) {
						BufferPool.addSorted(SortEntry.getNameComparator(), mutedList.getPendingRemoves(), entry);
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Applies the server's answer to muteName. Trimmed names passed as updates are dropped from
	 * pending removes: on confirmation they stay gone, on rejection they return. The pending add
	 * is then settled the same way. A confirmed name that was not pending is inserted if absent.
	 * Returns whether the name itself was handled.
	 */
	public boolean applyMuteResult(String name, boolean confirmed, FlagHolder key, ItemList updates) {
		boolean handled = false;
		if (isLoaded() && !MediaUtils.isEmpty(name)) {
			synchronized (mutedList) {
				boolean changed = false;
				if (updates != null && mutedList.hasPendingRemoves()) {
					for (int i = 0; i < updates.size(); i++) {
						SortEntry exist = (SortEntry) BufferPool.removeSorted(SortEntry.getNameComparator(), mutedList.getPendingRemoves(), updates.get(i));
						if (exist != null) {
							if (confirmed) {
								changeFlags |= 2;
							}
							else {
								changed |= BufferPool.addSorted(SortEntry.getNameComparator(), mutedList, exist);
							}
						}
					}
				}
				if (mutedList.hasPendingAdds() && BufferPool.removeSorted(SortEntry.getNameComparator(), mutedList.getPendingAdds(), name) != null) {
					if (key != null) {
						key.setValue(true);
					}
					if (!confirmed) {
						BufferPool.removeSorted(SortEntry.getNameComparator(), mutedList, name);
					}
					else {
						changeFlags |= 2;
					}
					handled = true;
				}
				else if (confirmed) {
					int expected = mutedList.locate(SortEntry.getNameComparator(), name);
					if ((expected >= 0) && (expected <= mutedList.size())
							&& ((expected == mutedList.size()) || (SortEntry.getNameComparator().compare(name, mutedList.get(expected)) != 0))) {
						mutedList.insertAt(new SortEntry(name, mutedList.getSortIndex()), expected);
						mutedList.setSortIndex(mutedList.getSortIndex() + 1);
						changeFlags |= 2;
						handled = true;
						changed = true;
					}
				}
				if (changed) {
					mutedList.afterReset();
				}
			}
		}
		return handled;
	}

	/**
	 * A pending remove is settled first: confirmation keeps it unmuted, rejection restores it.
	 * Without one, a confirmed unmute still removes the name if present.
	 */
	public boolean applyUnmuteResult(String name, boolean confirmed, FlagHolder key) {
		if (!isLoaded() || MediaUtils.isEmpty(name)) {
			return false;
		}
		synchronized (mutedList) {
			if (mutedList.hasPendingRemoves()) {
				SortEntry exist = (SortEntry) BufferPool.removeSorted(SortEntry.getNameComparator(), mutedList.getPendingRemoves(), name);
				if (exist != null) {
					if (key != null) {
						key.setValue(true);
					}
					if (!confirmed) {
						if (BufferPool.addSorted(SortEntry.getNameComparator(), mutedList, exist)) {
							mutedList.afterReset();
						}
					}
					else {
						changeFlags |= 2;
					}
					return true;
				}
			}
			if (confirmed && BufferPool.removeSorted(SortEntry.getNameComparator(), mutedList, name) != null) {
				changeFlags |= 2;
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns only the names actually added, or null. Names with a pending remove, empty names and
	 * names already ignored are skipped.
	 */
	public List ignoreNames(List names) {
		if (!isLoaded() || (names == null) || names.isEmpty()) {
			return null;
		}
		List result = null;
		synchronized (ignoreList) {
			for (int i = 0; i < names.size(); i++) {
				String s = (String) names.get(i);
				if (!MediaUtils.isEmpty(s) && (!ignoreList.hasPendingRemoves() || !BufferPool.containsString(ignoreList.getPendingRemoves(), s))
						&& BufferPool.addString(ignoreList, s)) {
					BufferPool.addString(ignoreList.getPendingAdds(), s);
					if (result == null) {
						result = new ArrayList<>();
					}
					result.add(s);
				}
			}
			return result;
		}
	}

	/**
	 * Mirror of ignoreNames: names that are pending adds are skipped, and removed names become
	 * pending removes.
	 */
	public List unignoreNames(List names) {
		if (!isLoaded() || (names == null) || names.isEmpty()) {
			return null;
		}
		List result = null;
		synchronized (ignoreList) {
			for (int i = 0; i < names.size(); i++) {
				String s = (String) names.get(i);
				if (!MediaUtils.isEmpty(s) && (!ignoreList.hasPendingAdds() || !BufferPool.containsString(ignoreList.getPendingAdds(), s))
						&& BufferPool.removeString(ignoreList, s)) {
					BufferPool.addString(ignoreList.getPendingRemoves(), s);
					if (result == null) {
						result = new ArrayList<>();
					}
					result.add(s);
				}
			}
			return result;
		}
	}

	/**
	 * Settles pending adds for each name: rejection takes the name back out. A confirmed name that
	 * was not pending is added and returned in the result, so the caller learns of additions made
	 * elsewhere.
	 */
	public ItemList applyIgnoreResult(List names, boolean confirmed, ItemList handled) {
		ItemList added = null;
		if (isLoaded() && (names != null) && !names.isEmpty()) {
			for (int i = 0; i < names.size(); i++) {
				String s = (String) names.get(i);
				if (MediaUtils.isEmpty(s)) {
					continue;
				}
				synchronized (ignoreList) {
					if (ignoreList.hasPendingAdds() && BufferPool.removeString(ignoreList.getPendingAdds(), s)) {
						if (handled != null) {
							handled.add(s);
						}
						if (!confirmed) {
							BufferPool.removeString(ignoreList, s);
						}
						else {
							changeFlags |= 4;
						}
					}
					else if (confirmed && BufferPool.addString(ignoreList, s)) {
						if (added == null) {
							added = new ObjectList();
						}
						added.add(s);
						changeFlags |= 4;
					}
				}
			}
		}
		return added;
	}

	/**
	 * Mirror of applyIgnoreResult: a rejected unignore puts the name back, and a confirmed name
	 * that was not pending is removed and returned.
	 */
	public ItemList applyUnignoreResult(List names, boolean confirmed, ItemList handled) {
		ItemList removed = null;
		if (isLoaded() && (names != null) && !names.isEmpty()) {
			for (int i = 0; i < names.size(); i++) {
				String name = (String) names.get(i);
				if (MediaUtils.isEmpty(name)) {
					continue;
				}
				synchronized (ignoreList) {
					if (ignoreList.hasPendingRemoves() && BufferPool.removeString(ignoreList.getPendingRemoves(), name)) {
						if (handled != null) {
							handled.add(name);
						}
						if (!confirmed) {
							BufferPool.addString(ignoreList, name);
						}
						else {
							changeFlags |= 4;
						}
					}
					else if (confirmed && BufferPool.removeString(ignoreList, name)) {
						if (removed == null) {
							removed = new ObjectList();
						}
						removed.add(name);
						changeFlags |= 4;
					}
				}
			}
		}
		return removed;
	}

	/**
	 * Inserts at the located slot only when that slot does not already hold the name, so the list
	 * stays sorted with one entry per name.
	 */
	public boolean addBlockedChannel(String name) {
		boolean added = false;
		if (!MediaUtils.isEmpty(name)) {
			synchronized (blockedChannels) {
				int index = blockedChannels.locate(SortEntry.getNameComparator(), name);
				if ((index >= 0) && (index <= blockedChannels.size())
						&& ((index == blockedChannels.size()) || (SortEntry.getNameComparator().compare(name, blockedChannels.get(index)) != 0))) {
					blockedChannels.insertAt(new BlockedChannel(name, blockedChannels.getSortIndex()), index);
					blockedChannels.setSortIndex(blockedChannels.getSortIndex() + 1);
					changeFlags |= 8;
					blockedChannels.afterReset();
					added = true;
				}
			}
		}
		return added;
	}

	public boolean removeBlockedChannel(String name) {
		if (!MediaUtils.isEmpty(name)) {
			synchronized (blockedChannels) {
				if (BufferPool.removeSorted(SortEntry.getNameComparator(), blockedChannels, name) != null) {
					changeFlags |= 8;
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Works like muteName, but the trim to 100 runs only when removed is given, and the trimmed
	 * channels are recorded as pending removes.
	 */
	public BlockedChannel blockChannel(String name, ItemList removed) {
		if (isLoaded() && !MediaUtils.isEmpty(name)) {
			synchronized (blockedChannels) {
				if (!blockedChannels.hasPendingRemoves() || BufferPool.findSorted(SortEntry.getNameComparator(), blockedChannels.getPendingRemoves(), name) == null) {
					BlockedChannel entry = new BlockedChannel(name, blockedChannels.getSortIndex());
					if (BufferPool.addSorted(SortEntry.getNameComparator(), blockedChannels, entry)) {
						blockedChannels.setSortIndex(entry.getSortKey() + 1);
						blockedChannels.afterReset();
						BufferPool.addSorted(SortEntry.getNameComparator(), blockedChannels.getPendingAdds(), entry);
						if (removed != null) {
							BufferPool.trimSorted(SortEntry.getAscendingComparator(), blockedChannels, 100, removed);
							for (int i = 0; i < removed.size(); i++) {
								BufferPool.addSorted(SortEntry.getNameComparator(), blockedChannels.getPendingRemoves(), removed.get(i));
							}
						}
						return entry;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Refused while the name is a pending add. The removed item is kept as a pending remove until
	 * applyUnblockResult settles it.
	 */
	public BlockedChannel unblockChannel(String name) {
		if (isLoaded() && !MediaUtils.isEmpty(name)) {
			synchronized (blockedChannels) {
				if (!blockedChannels.hasPendingAdds() || BufferPool.findSorted(SortEntry.getNameComparator(), blockedChannels.getPendingAdds(), name) == null) {
					BlockedChannel item = (BlockedChannel) BufferPool.removeSorted(SortEntry.getNameComparator(), blockedChannels, name);
					if (item != null) {
						BufferPool.addSorted(SortEntry.getNameComparator(), blockedChannels.getPendingRemoves(), item);
						return item;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Same settling rules as applyMuteResult, applied to blocked channels with bit 8.
	 */
	public boolean applyBlockResult(String name, boolean confirmed, FlagHolder key, ItemList updates) {
		boolean handled = false;
		if (isLoaded() && !MediaUtils.isEmpty(name)) {
			synchronized (blockedChannels) {
				boolean changed = false;
				if (updates != null && blockedChannels.hasPendingRemoves()) {
					for (int i = 0; i < updates.size(); i++) {
						BlockedChannel exist = (BlockedChannel) BufferPool.removeSorted(SortEntry.getNameComparator(), blockedChannels.getPendingRemoves(), updates.get(i));
						if (exist != null) {
							if (confirmed) {
								changeFlags |= 8;
							}
							else {
								changed |= BufferPool.addSorted(SortEntry.getNameComparator(), blockedChannels, exist);
							}
						}
					}
				}
				if (blockedChannels.hasPendingAdds() && BufferPool.removeSorted(SortEntry.getNameComparator(), blockedChannels.getPendingAdds(), name) != null) {
					if (key != null) {
						key.setValue(true);
					}
					if (!confirmed) {
						BufferPool.removeSorted(SortEntry.getNameComparator(), blockedChannels, name);
					}
					else {
						changeFlags |= 8;
					}
					handled = true;
				}
				else if (confirmed) {
					int expected = blockedChannels.locate(SortEntry.getNameComparator(), name);
					if ((expected >= 0) && (expected <= blockedChannels.size())
							&& ((expected == blockedChannels.size()) || (SortEntry.getNameComparator().compare(name, blockedChannels.get(expected)) != 0))) {
						blockedChannels.insertAt(new BlockedChannel(name, blockedChannels.getSortIndex()), expected);
						blockedChannels.setSortIndex(blockedChannels.getSortIndex() + 1);
						changeFlags |= 8;
						handled = true;
						changed = true;
					}
				}
				if (changed) {
					blockedChannels.afterReset();
				}
			}
		}
		return handled;
	}

	/**
	 * Same rules as applyUnmuteResult, applied to blocked channels.
	 */
	public boolean applyUnblockResult(String name, boolean confirmed, FlagHolder key) {
		if (isLoaded() && !MediaUtils.isEmpty(name)) {
			synchronized (blockedChannels) {
				if (blockedChannels.hasPendingRemoves()) {
					BlockedChannel exist = (BlockedChannel) BufferPool.removeSorted(SortEntry.getNameComparator(), blockedChannels.getPendingRemoves(), name);
					if (exist != null) {
						if (key != null) {
							key.setValue(true);
						}
						if (!confirmed) {
							if (BufferPool.addSorted(SortEntry.getNameComparator(), blockedChannels, exist)) {
								blockedChannels.afterReset();
							}
						}
						else {
							changeFlags |= 8;
						}
						return true;
					}
				}
				if (confirmed && BufferPool.removeSorted(SortEntry.getNameComparator(), blockedChannels, name) != null) {
					changeFlags |= 8;
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Shared by all instances and created on first use. nameOrder() is the order of contacts and
	 * reservedList and is compared against makeKey keys; channelOrder() orders users and channels
	 * and is compared against plain names.
	 */
	private static SortComparator nameOrder;
	private static SortComparator defaultOrder;
	private static SortComparator channelOrder;

	public static void setDefaultOrder(SortComparator order) {
		defaultOrder = order;
	}

	/**
	 * Falls back to channelOrder() until setDefaultOrder supplies an order; nextContact and
	 * previousContact walk users in this order.
	 */
	public static SortComparator defaultOrder() {
		SortComparator order = defaultOrder;
		return order == null ? channelOrder() : order;
	}

	public static SortComparator nameOrder() {
		if (nameOrder == null) {
			nameOrder = new NameComparator();
		}
		return nameOrder;
	}

	public static SortComparator channelOrder() {
		if (channelOrder == null) {
			channelOrder = new TextComparator();
		}
		return channelOrder;
	}

	/**
	 * Removes the invite from that sender and sets bit 0x400 only when one was there.
	 */
	public ContactInvite removeIncomingContactInvite(String username) {
		if (!MediaUtils.isEmpty(username)) {
			synchronized (incomingContactInvites) {
				ContactInvite invite = (ContactInvite) BufferPool.removeSorted(ContactInvite.usernameComparator(), incomingContactInvites, username);
				if (invite != null) {
					changeFlags |= 0x400;
					return invite;
				}
			}
		}
		return null;
	}

	public String findIncomingInviteCode(String username) {
		if (MediaUtils.isEmpty(username)) {
			return null;
		}
		synchronized (incomingContactInvites) {
			synchronized (incomingContactInvites) {
				ContactInvite code = (ContactInvite) BufferPool.findSorted(ContactInvite.usernameComparator(), incomingContactInvites, username);
				if (code != null) {
					return code.getCode();
				}
			}
			return null;
		}
	}

	/**
	 * A valid, unexpired invite has its remaining use consumed and is removed only once that
	 * leaves it invalid; it is returned. An invalid or expired one is removed and the result is
	 * null. In both cases the invite goes into list and bit 0x800 is set.
	 */
	public ContactInvite removeOutgoingInvite(String username, ItemList list) {
		if (MediaUtils.isEmpty(username)) {
			return null;
		}
		synchronized (outgoingContactInvites) {
			int index = BufferPool.indexOfSorted(ContactInvite.addressComparator(), outgoingContactInvites, username);
			if (index < 0) {
				return null;
			}
			ContactInvite code = (ContactInvite) outgoingContactInvites.get(index);
			if (code.isValid() && !code.isExpired()) {
				code.consumeRemaining();
				if (!code.isValid()) {
					outgoingContactInvites.remove(index);
				}
				if (list != null) {
					list.add(code);
				}
				changeFlags |= 0x800;
				return code;
			}
			outgoingContactInvites.remove(index);
			if (list != null) {
				list.add(code);
			}
			changeFlags |= 0x800;
			return null;
		}
	}

	/**
	 * Hooks an entry to the unread cache without listing it.
	 */
	public void attachEntry(ContactItem item) {
		item.setListener(countCache);
	}

	public boolean isReserved(ContactItem item) {
		synchronized (reservedList) {
			return BufferPool.findSorted(nameOrder(), reservedList, item) != null;
		}
	}

	/**
	 * Keeps reservedList sorted by nameOrder(), which findEntry and findUser depend on.
	 */
	public void addReserved(ContactItem item) {
		synchronized (reservedList) {
			BufferPool.addSorted(nameOrder(), reservedList, item);
		}
	}

	/**
	 * Refuses an entry whose key is already listed. Adhoc conversations only mark conversations
	 * dirty. Users also join users, and before a level 2 load they are dropped from the ignore
	 * list. Channels and groups join channels, and active ones also join channelNames. Bit 1 is
	 * set only for callable entries.
	 */
	public boolean addEntry(ContactItem item) {
		if (item == null) {
			return false;
		}
		int type = item.type;
		synchronized (contacts) {
			int index = contacts.locate(nameOrder(), item);
			if ((index >= 0) && (index < contacts.size()) && (nameOrder().compare(contacts.get(index), item) == 0)) {
				return false;
			}
			item.setListener(countCache);
			contacts.insertAt(item, index);
			if (type == 4) {
				dirtyFlags |= 1;
			}
			else {
				if (type == 0) {
					BufferPool.addSorted(channelOrder(), users, item);
					if (loadLevel < 2) {
						synchronized (ignoreList) {
							if (BufferPool.removeString(ignoreList, item.name)) {
								changeFlags |= 4;
							}
						}
					}
				}
				else if (type == 1 || type == 3) {
					BufferPool.addSorted(channelOrder(), channels, item);
					if (((Channel) item).isChannelActive()) {
						BufferPool.addString(channelNames, item.name);
					}
				}
				if (item.canCall()) {
					changeFlags |= 1;
				}
			}
			return true;
		}
	}

	/**
	 * item.reset(false) runs before the lookup, even when the entry turns out not to be listed.
	 * The entry is removed from every view it belongs to, and countCache is marked dirty so the
	 * next getUnreadCount re-sums.
	 */
	public boolean removeEntry(ContactItem item) {
		if (item == null) {
			return false;
		}
		item.reset(false);
		int type = item.type;
		ContactItem removed;
		synchronized (contacts) {
			removed = (ContactItem) BufferPool.removeSorted(nameOrder(), contacts, item);
			if (removed == null) {
				return false;
			}
			removed.setListener(null);
			if (type == 0) {
				BufferPool.removeSorted(channelOrder(), users, item);
			}
			if (type == 3 || type == 1) {
				BufferPool.removeSorted(channelOrder(), channels, item);
				if (((Channel) item).isChannelActive()) {
					BufferPool.removeString(channelNames, item.name);
				}
			}
		}
		if (type == 4) {
			dirtyFlags |= 1;
		}
		else if (removed.canCall()) {
			changeFlags |= 1;
		}
		countCache.markDirty();
		return true;
	}

	/**
	 * Sorted insert by nameOrder(); load relies on a false result to skip a kept entry whose key
	 * the new list already has.
	 */
	public static boolean insertEntry(ItemList list, ContactItem item) {
		return BufferPool.addSorted(nameOrder(), list, item);
	}

	public void hideName(String name) {
		if (MediaUtils.isEmpty(name)) {
			return;
		}
		synchronized (hiddenNames) {
			BufferPool.addString(hiddenNames, name);
		}
	}

	public void hideNames(List names) {
		synchronized (hiddenNames) {
			for (String s : (List<String>) names) {
				if (MediaUtils.isEmpty(s)) {
					continue;
				}
				BufferPool.addString(hiddenNames, s);
			}
		}
	}

	/**
	 * Only channels and groups are searched. A name matches when its lower-cased form contains the
	 * lower-cased query, and requireActive keeps only active channels.
	 */
	public List searchEntries(String query, boolean requireActive) {
		ArrayList res = new ArrayList<>();
		// The query is lower-cased and matched literally, so its special characters are plain text.
		Pattern p = Pattern.compile(MediaUtils.lowerCase((CharSequence) query), Pattern.LITERAL);
		synchronized (channels) {
			for (int i = 0; i < channels.size(); i++) {
				ContactItem e = (ContactItem) channels.get(i);
				if (e.name == null) {
					continue;
				}
				if (requireActive && (!(e instanceof Channel) || !((Channel) e).isChannelActive())) {
					continue;
				}
				if (p.matcher(e.name.toLowerCase(Locale.ROOT)).find()) {
					res.add(e);
				}
			}
			return res;
		}
	}

	public List resolveNames(List src, String excludedName) {
		return resolveNamesLimit(src, excludedName, 0);
	}

	/**
	 * A max of zero or less means no limit; otherwise the loop stops once max users are collected.
	 * A listed user is cloned with fromCache true, and an unknown one becomes a new User with
	 * fromCache false. Each result gets a ChannelUser, reused from the input when one was given.
	 * excludedName is skipped.
	 */
	public List resolveNamesLimit(List src, String excludedName, int max) {
		ArrayList res = new ArrayList<>();
		if (src == null) {
			return res;
		}
		for (int i = 0; (i < src.size()) && ((max <= 0) || (max != res.size())); i++) {
			Object obj = src.get(i);
			if (obj == null) {
				continue;
			}
			ChannelUser u = null;
			String username = null;
			if (obj instanceof ChannelUser) {
				u = (ChannelUser) obj;
				username = u.name;
			}
			else if (obj instanceof String) {
				username = (String) obj;
			}
			else if (obj instanceof User) {
				username = ((User) obj).name;
			}
			if (MediaUtils.isEmpty(username)) {
				continue;
			}
			if ((excludedName == null) || !ContactItem.namesEqual(excludedName, username)) {
				User user = findUser(username);
				User resolvedUser;
				if (user != null) {
					resolvedUser = (User) user.clone();
					resolvedUser.fromCache = true;
				}
				else {
					resolvedUser = new User(username);
					resolvedUser.fromCache = false;
				}
				if (u == null) {
					u = ChannelUser.fromName(username);
				}
				resolvedUser.setChannelUser(u);
				res.add(resolvedUser);
			}
		}
		return res;
	}

	/**
	 * Returns the live list, not a copy. This class reads and changes it only while holding its
	 * monitor.
	 */
	public ItemList getContacts() {
		return contacts;
	}

	public List getContactsCopy() {
		ArrayList res = new ArrayList<>();
		synchronized (contacts) {
			for (int i = 0; i < contacts.size(); i++) {
				res.add((ContactItem) contacts.get(i));
			}
			return res;
		}
	}

	/**
	 * handleEvent is called on every entry; the result holds those that returned true, or null.
	 */
	public List getFlaggedEntries(FlagHolder key) {
		synchronized (contacts) {
			List res = null;
			for (int i = 0; i < contacts.size(); i++) {
				ContactItem item = (ContactItem) contacts.get(i);
				if (item.handleEvent(key)) {
					if (res == null) {
						res = new ArrayList<>();
					}
					res.add(item);
				}
			}
			return res;
		}
	}

	/**
	 * Calls reset(value) on listed and reserved entries alike.
	 */
	public void setAllFlags(boolean value) {
		synchronized (contacts) {
			for (int i = 0; i < contacts.size(); i++) {
				((ContactItem) contacts.get(i)).reset(value);
			}
		}
		synchronized (reservedList) {
			for (int i = 0; i < reservedList.size(); i++) {
				((ContactItem) reservedList.get(i)).reset(value);
			}
		}
	}

	/**
	 * Passes the same filter flags to every listed entry.
	 */
	public void setLevel(int flags) {
		synchronized (contacts) {
			for (int i = 0; i < contacts.size(); i++) {
				ContactItem item = (ContactItem) contacts.get(i);
				item.setFilter(flags);
			}
		}
	}

	/**
	 * Records users plus channels whose status is 6 or 2, sorted by nameOrder() for
	 * compareSnapshot's binary searches.
	 */
	public void takeSnapshot() {
		synchronized (contacts) {
			snapshot = new ObjectList();
			for (int i = 0; i < contacts.size(); i++) {
				ContactItem item = (ContactItem) contacts.get(i);
				if (item.type == 0 || item instanceof Channel && (item.getStatus() == 6 || item.getStatus() == 2)) {
					snapshot.add(item);
				}
			}
			snapshot.sort(nameOrder());
		}
	}

	/**
	 * Snapshot entries now missing, or present but disconnected, go to removed. Current users and
	 * connected channels missing from the snapshot go to added. In extended mode a channel and a
	 * group with the same name count as the same entry. Matched entries take the snapshot's state,
	 * and a channel replacing a group takes its members. With no snapshot, every current user and
	 * connected channel is reported as added.
	 */
	public void compareSnapshot(List added, List removed) {
		synchronized (contacts) {
			if (snapshot != null) {
				for (int i = 0; i < snapshot.size(); i++) {
					ContactItem old = (ContactItem) snapshot.get(i);
					int type = old.type;
					ContactItem current = (ContactItem) BufferPool.findSorted(nameOrder(), contacts, old);
					if (extended && current == null && (type == 1 || type == 3)) {
						current = (ContactItem) BufferPool.findSorted(nameOrder(), contacts, ContactItem.makeKey(old.name, type == 1 ? 3 : 1));
					}
					if (current == null) {
						removed.add(old);
					}
					else if (current instanceof Channel && !((Channel) current).connected) {
						removed.add(old);
					}
				}
			}
			for (int i = 0; i < contacts.size(); i++) {
				ContactItem old = null;
				ContactItem item = (ContactItem) contacts.get(i);
				int type = item.type;
				if (type == 0 || item instanceof Channel && ((Channel) item).connected) {
					if (snapshot != null) {
						old = (ContactItem) BufferPool.findSorted(nameOrder(), snapshot, item);
						if (extended && old == null && (type == 1 || type == 3)) {
							old = (ContactItem) BufferPool.findSorted(nameOrder(), snapshot, ContactItem.makeKey(item.name, type == 1 ? 3 : 1));
						}
					}
					if (old == null) {
						added.add(item);
					}
					else {
						old.copyPendingTo(item);
						old.copyCoreTo(item);
						if (type == 1 && old.type == 3) {
							((Channel) item).setMembers(((Group) old).getMembers());
						}
					}
				}
			}
			snapshot = null;
		}
	}

}
