/*
 * Applies one server status JSON to the matching user or channel in the session's contact list. It
 * then updates codec bits, the missed count and the retry of queued messages for that contact.
 * Instances come from a small static pool through obtain, which captures the session, account and
 * account id. run checks that the id still matches, processes the update and returns the task to
 * the pool, so each obtained task is run once and not touched afterwards. Known users update
 * presence, key, platform and invitations; unknown users are auto-approved through an invite code
 * or become contact requests; channels update roles, settings, user lists and errors.
 */
package com.seldezo.client.core;

import app.codec.Verifier;
import app.collections.ItemList;
import app.contacts.AdhocConversation;
import app.contacts.Channel;
import app.contacts.ChannelInviteEvent;
import app.contacts.ContactItem;
import app.contacts.ContactList;
import app.contacts.OneTimeCode;
import app.contacts.User;
import app.history.MessageHistory;
import app.transport.MessageBuilder;
import app.transport.ServerAddress;

import com.seldezo.client.accounts.AccountRecord;
import com.seldezo.client.core.dispatch.DispatchCallParser;
import com.seldezo.client.core.events.ContactRequest;
import com.seldezo.client.core.events.ToastEvent;
import com.seldezo.platform.AppGlobals;
import com.seldezo.platform.MediaUtils;
import com.seldezo.platform.ObjectList;
import com.seldezo.platform.TimeUtils;
import com.seldezo.platform.audio.DefaultEncoderConfig;

import org.json.JSONArray;
import org.json.JSONObject;

class StatusUpdateTask implements Runnable {

	// recycled task instances
	private static final ItemList pool = new ObjectList();

	private ClientSession session;
	private AccountRecord account;
	/**
	 * Account id at obtain time. run drops the update if the session's current id differs, for
	 * example after a new login.
	 */
	private String networkId;
	private JSONObject update;

	/**
	 * Set on each run when the contact list has at most 500 entries; individual status lines are
	 * logged only in that case.
	 */
	private boolean smallList;

	/**
	 * Takes the most recently pooled instance, the last element, under the pool lock, or allocates
	 * a new one, then binds it to the session and the update.
	 */
	public static StatusUpdateTask obtain(ClientSession session, JSONObject update) {
		StatusUpdateTask task;
		synchronized (pool) {
			if (!pool.empty()) {
				task = (StatusUpdateTask)pool.get(pool.size() - 1);
				pool.remove(pool.size() - 1);
			}
			else {
				task = null;
			}
		}
		if (task == null) {
			task = new StatusUpdateTask();
		}
		task.session = session;
		task.account = session.getAccount();
		task.networkId = session.getAccountId();
		task.update = update;
		return task;
	}

	/**
	 * Clears references so a pooled task holds no session or JSON. It pools the instance only
	 * while fewer than 20 are held, so extra instances are simply dropped.
	 */
	private void recycle() {
		networkId = null;
		update = null;
		session = null;
		account = null;
		synchronized (pool) {
			if (pool.size() < 20) {
				pool.add(this);
			}
		}
	}

	/**
	 * Empties the pool; tasks already handed out still return to it when they finish.
	 */
	public static void clearPool() {
		synchronized (pool) {
			pool.reset();
		}
	}

	/**
	 * Private so that instances come only from obtain.
	 */
	private StatusUpdateTask() {
	}

	@Override
	public void run() {

		// bail out if there is no status or the status update does not belong to this session
		JSONObject status = update;
		String currentId = session.getAccountId();
		// This early exit also recycles the task, as the normal end of run does.
		if ((status == null) || (currentId == null) || !currentId.equals(networkId)) {
			recycle();
			return;
		}

		ContactList contacts = session.getContactStore();
		MessageHistory history = session.getMessageHistory();
		int count = contacts.getContactCount();
		smallList = count <= 500;

		// channel statuses carry the number of online users and use a different name key
		boolean isChannel = status.optInt("users_online", -1) >= 0;
		String name = isChannel ? status.optString("name") : status.optString("username");

		// find contact
		ContactItem contact = isChannel ? contacts.findUserOrChannel(name) : contacts.findOwnEntry(name);

		// locations
		int presence = MessageBuilder.statusFlags(status.optString("status"));
		ItemList locations = null;
		// Locations are gathered only for nonzero status flags, and invalid addresses are skipped.
		// locations stays null when none are valid.
		if ((presence != 0) && (status.optJSONArray("location") != null)) {
			JSONArray arr = status.optJSONArray("location");
			for (int i = 0; i < arr.length(); i++) {
				ServerAddress addr = new ServerAddress(arr.optString(i));
				if (!addr.isValid()) {
					continue;
				}
				if (locations == null) {
					locations = new ObjectList(addr);
				}
				else {
					locations.add(addr);
				}
			}
		}

		// codec
		Object o = status.opt("codec");
		// A missing codec key yields bit 1. Otherwise the ids of each named codec are ORed
		// together starting from 0, so an array of two names gives the union of both ids.
		int codecID = o == null ? 1 : 0;
		if (o != null) {
			if (o instanceof String) {
				codecID |= MessageBuilder.codecId((String)o);
			}
			else if (o instanceof JSONArray) {
				JSONArray codecs = (JSONArray)o;
				for (int i = 0; i < codecs.length(); i++) {
					codecID |= MessageBuilder.codecId(codecs.optString(i));
				}
			}
		}

		int cr = status.optInt("cr", 0); // for both users and channels

		// Computed before setMembers, so it compares against the previous member list. It drives
		// the location-change callback and the retry of queued messages at the end.
		boolean locationsChanged = ((contact != null) && !ServerAddress.sameEndpoints(locations, contact.getMembers()));
		// Members are replaced by the new locations, or cleared when none came and the effective
		// status is 0; otherwise the existing members are kept.
		if ((contact != null) && ((locations != null) || (contact.getEffectiveStatus() == 0))) {
			contact.setMembers(locations);
		}

		if (!isChannel) {

			// user

			if (contact != null) {

				// known contact

				User user = (User)contact;
				ContactList contacts2 = session.getContactStore();

				// Read before setStatus so that status transitions can be detected below.
				int oldConnectionStatus = user.getEffectiveStatus();

				String statusText = status.optString("status");
				int connectionStatus = MessageBuilder.statusFlags(statusText);

				// log status updates
				if (smallList) {
					String details = status.optString("details");
					if (MediaUtils.isEmpty(details)) {
						Logger.logInfo("(STATUS) " + user + ": " + statusText);
					}
					else {
						Logger.logInfo("(STATUS) " + user + ": " + statusText + "; details " + details);
					}
				}

				// public key
				String publicKeyAsString = status.optString("public_key");
				Verifier publicKey = null;
				// A key that fails to deserialize is logged and stored as null group info. An
				// empty key string leaves the existing group info untouched.
				if (publicKeyAsString.length() > 0) {
					publicKey = ServiceLocator.getSettings().createVerifier();
					if (!publicKey.deserialize(publicKeyAsString)) {
						Logger.logWarning("(STATUS) Failed to deserialize public key for " + user);
						publicKey = null;
					}
					user.setGroupInfo(publicKey);
				}

				// Captured here because setAuthorized(true) below overwrites the earlier state.
				boolean subscribed = user.isAuthorized();

				// platform id
				int platformId = 0;
				// Platform may be one string or an array whose flags are ORed together.
				o = status.opt("platform");
				if (o != null) {
					if (o instanceof String) {
						platformId |= MessageBuilder.platformFlags((String)o);
					}
					else {
						JSONArray platforms = (JSONArray)o;
						for (int i = 0; i < platforms.length(); i++) {
							platformId = platformId | MessageBuilder.platformFlags(platforms.optString(i));
						}
					}
				}

				// alt location
				ServerAddress altLocation = null;
				String alt = status.optString("alt_location");
				if (!MediaUtils.isEmpty(alt)) {
					altLocation = new ServerAddress(alt);
				}

				// app version
				int appVersion = status.optInt("v", 0);

				user.setAuthorized(true);

				if (!account.isUsable()) {

					// confirm invitation
					OneTimeCode invite = contacts2.removeIncomingContactInvite(user.getName());
					if (invite != null) {
						Logger.logInfo("(STATUS) User " + user.getName() + " confirmed invitation " + invite.getCode());
						// Protocol versions above 1 also start a list edit command for the
						// confirmed invite; version 1 only removes it from the local list.
						if (LoginServerConnector.getProtocolVersion() > 1) {
							ListEditCommand.createIncomingContactInvites(session, null, new ObjectList(invite))
								.start((Dispatcher)null, (Runnable)null);
						}
					}

					// accept user
					if (!subscribed) {
						Logger.logInfo("(STATUS) User " + user.getName() + " accepted authorization request");
						contacts2.markContactsChanged();
						// Before protocol 2, a subscribe request is sent back without waiting for
						// its result.
						if (LoginServerConnector.getProtocolVersion() < 2) {
							SubscribeRequest request = new SubscribeRequest(session, user, 0);
							request.start(null, null); // fire and forget
						}
					}
				}

				// update user properties
				user.setStatus(connectionStatus);
				// An alternative location is kept only when present and valid; otherwise the value
				// is set to null.
				user.setLastMessage(altLocation == null || !altLocation.isValid() ? null : altLocation);
				user.setPlatform(platformId);
				user.setAppVersion(appVersion);
				user.setStatusMessage(status.optString("status_message"));

				// image capability
				if (connectionStatus != 0) {
					int imageCapability = 0;
					if (status.has("images")) { // status has image capability indicator
						// Capability is 0 when the key is absent, 2 when it is true and 1 when it
						// is false.
						imageCapability = status.optBoolean("images") ? 2 : 1;
					}

					long size = status.optLong("f", 0); // free storage size
					long dur = status.optLong("df", 0); // free storage duration

					// set properties
					user.setImageCapability(imageCapability);
					user.setFreeStorage(size);
					user.setFreeStorageDuration(dur);

					AppGlobals.getTimeSource().setContact(user.getName(), user.getType(), imageCapability, size, dur);
				}

				// location change
				if (locationsChanged && (connectionStatus != oldConnectionStatus)) {
					ClientSession current = session;
					boolean wasOnline = oldConnectionStatus != 0 && oldConnectionStatus != 1;
					current.runOnSession(() -> current.onLocationChanged(wasOnline, user));
				}

				// user profile
				boolean profile = status.has("profile_ts"); // server supports profile
				long profileTs = status.optLong("profile_ts", -1); // profile timestamp or -1 if unexpected
				// The profile timestamp only moves forward, and a profile request goes out when
				// the history is not current. Without the key, profileTs is -1 and nothing
				// changes.
				if (profile && (user.getPosition() < profileTs)) {
					user.setPosition(profileTs);
					if (!user.isHistoryCurrent()) {
						session.requestProfile(user);
					}
				}

				// new public key
				if (publicKey != null) {
					session.updatePublicKey(user, true);
				}

				session.sendContactStatus(false, user);

				// smart invitations
				if (!account.isUsable()) {
					// Queued channel invitations are sent once the user moves from status 0 or 1
					// to any other status. With protocol above 1 they are also removed through the
					// session.
					if ((oldConnectionStatus == 0 || oldConnectionStatus == 1) && connectionStatus != 0 && connectionStatus != 1) {
						ItemList invites = contacts2.removeOutgoingInvitesToUser(user.getName());
						if (invites != null) {

							// send pending channel invitations
							for (int i = 0; i < invites.size(); i++) {
								ChannelInviteEvent invite = (ChannelInviteEvent)invites.get(i);
								ChannelInviteRequest request = new ChannelInviteRequest(session, user, invite.getName(), invite.getPasswordHash());
								request.start(null, null);
							}

							// remove the processed invites
							if (LoginServerConnector.getProtocolVersion() > 1) {
								session.removeChannelInvitations((ItemList)null, invites);
							}
						}
					}

					if (!subscribed && (LoginServerConnector.getProtocolVersion() < 2)) {
						contacts2.markContactsChanged();
					}
				}
			}
			else if (!account.isUsable()) {

				// unknown user

				ContactList contactStore = session.getContactStore();

				// ignore requests from declined or blocked users
				boolean declined = contactStore.isHidden(name);
				// Hidden names are checked before ignored ones, so the log can say which list
				// matched; neither produces a request.
				if (declined || contactStore.isIgnored(name)) {
					Logger.logInfo("(STATUS) Ignoring authorization request for " + (declined ? "declined user " : "blocked user ") + name);
				}
				else {

					// time
					Logger.logInfo("(STATUS) Authorization request for user " + name);
					// Server seconds become milliseconds shifted by the time correction, so ts 100
					// gives 100000 plus the correction. A missing or zero ts uses the wall clock
					// instead.
					long ts = status.optLong("ts") * 1000;
					if (ts != 0) {
						ts += TimeUtils.getTimeCorrection();
					}
					else {
						ts = TimeUtils.getWallClockMillis();
					}

					// check authorization request invite code
					OneTimeCode invite = null;
					ObjectList usedInvites = null;
					String inviteCode = status.optString("invite");
					if (!MediaUtils.isEmpty(inviteCode)) {
						// With protocol above 1, this list collects the invites consumed by the
						// code and is later passed to the list edit command.
						if (LoginServerConnector.getProtocolVersion() > 1) {
							usedInvites = new ObjectList();
						}
						invite = contactStore.removeOutgoingInvite(inviteCode, usedInvites);
					}

					// if one time code is found, auto-approve
					if (invite != null) {
						Logger.logInfo("(STATUS) Incoming contact invite " + inviteCode + " from user " + name);

						User existingContact = contactStore.findOwnEntry(name);
						boolean exists = existingContact != null;

						// update contact
						if (existingContact != null) {
							// existingContact is set to null when no subscribe or notification
							// should follow: either the contact is already authorized or the
							// protocol is above 1.
							if (existingContact.isAuthorized() || (LoginServerConnector.getProtocolVersion() > 1)) {
								existingContact = null;
							}
							else {
								existingContact.setAuthorized(true);
								contactStore.markContactsChanged();
							}
						}
						else {
							if (LoginServerConnector.getProtocolVersion() > 1) {
								Logger.logInfo("(SMART) Adding authorized user " + name);
								// Protocol above 1 adds the contact through the session; older
								// protocols create a User and add it directly to the store.
								existingContact = (User) session.addContact(name, true, null, false, false, null);
							}
							else {
								Logger.logInfo("Adding authorized user " + name);
								existingContact = new User(name, "", 0);
								contactStore.addEntry(existingContact);
							}
							session.handleWarning(name);
						}

						// get rid of invitation code
						if (LoginServerConnector.getProtocolVersion() > 1) {
							final String myUsername = session.getAccountId();
							final ClientSession mySession = session;
							// Only a still-valid invite is passed for removal, together with the
							// invites collected while matching the code.
							final ListEditCommand djInstance = ListEditCommand.createOutgoingContactInvites(session, (invite.isValid() ? new ObjectList(invite) : null), usedInvites);
							djInstance.start(null, () -> {
									// The warning is logged only when the edit failed while the
									// same account still has a login pending.
									if ((mySession == null) || djInstance.isSucceeded() || !mySession.isLoginPending() || !myUsername.equals(mySession.getAccountId())) {
										return;
									}
									Logger.logWarning("(SMART) Failed to edit out user invitation (" + djInstance.getErrorText() + ")");
								});
						}

						// subscribe
						if (existingContact != null) {
							if (LoginServerConnector.getProtocolVersion() < 2) {
								SubscribeRequest djInstance = new SubscribeRequest(session, existingContact, 0);
								djInstance.start(null, null); // fire and forget
							}

							session.getConnectionHolder().reloadItems();

							// An existing contact gets a status update; a newly added one gets the
							// added notification.
							if (exists) {
								session.sendContactStatus(true, existingContact);
							}
							else {
								session.onContactAdded(true, (ContactItem)existingContact);
							}
						}
					}
					else {

						// post contact request
						ContactRequest request = new ContactRequest(name, ts);
						session.postEvent(request);
					}
				}
			}

			// sync local contacts
			if (contacts.isDirty()) {
				ClientSession current = session;
				current.runOnSession(() -> {
					current.updateStorage();
				});
			}
		}
		else if (contact != null) {

			// channel

			Channel channel = (Channel)contact;

			ContactList contacts2 = session.getContactStore();
			MessageHistory messageHistory = session.getMessageHistory();

			int oldConnectionStatus = channel.getEffectiveStatus();
			String statusText = status.optString("status");
			int connectionStatus = MessageBuilder.statusFlags(statusText);

			boolean profile = status.has("profile_ts"); // server supports channel profile
			long profileTs = status.optLong("profile_ts", -1); // channel profile timestamp or -1 if unexpected

			// Before protocol 2, status 2 for a channel that is not locally connected and not of
			// type 4 makes the client leave the channel. All other updates in this branch are then
			// skipped.
			if (connectionStatus == 2 && !channel.isConnected() && (channel.getType() != 4) && (LoginServerConnector.getProtocolVersion() < 2)) {
				Logger.logWarning("(STATUS) Unexpected status for " + channel + ": " + statusText + "; unsubscribing");
				new PartChannelRequest(session, channel).start(null, null);
			}
			else {
				int oldPermission = channel.getChannelFlags();
				int users = status.optInt("users_online", -1);
				int usersRO = status.optInt("users_readonly", -1);
				int permission = status.optInt("role", -1); // -1 permission is unknown
				String details = status.optString("details");

				// log status updates
				if (smallList) {
					// Role bit 0x10 takes precedence over 0x20 in the log text.
					if (permission >= 0) {
						if ((permission & 0x10) != 0) {
							statusText += " (read only)";
						}
						else if ((permission & 0x20) != 0) {
							statusText += " (status only)";
						}
					}
					if (MediaUtils.isEmpty(details)) {
						Logger.logInfo("(STATUS) " + channel + ": " + statusText + "; users " + users);
					}
					else {
						Logger.logInfo("(STATUS) " + channel + ": " + statusText + "; users " + users + "; " + details);
					}
				}

				// public key; a corrupted key makes the channel offline
				String publicKeyAsString = status.optString("public_key");
				Verifier publicKey = null;
				// A key that fails to deserialize forces status 0 and zero user counts, so the
				// channel is processed as offline below.
				if (publicKeyAsString.length() > 0) {
					publicKey = ServiceLocator.getSettings().createVerifier();
					if (!publicKey.deserialize(publicKeyAsString)) {
						Logger.logWarning("(STATUS) Failed to deserialize public channel key for " + channel);
						connectionStatus = 0;
						publicKey = null;
						users = 0;
						usersRO = 0;
					}
					channel.setGroupInfo(publicKey);
				}

				// ignore an online status without any public key
				if ((connectionStatus == 2) && (channel.getGroupInfo() == null) && (publicKey == null)) {
					Logger.logWarning("(STATUS) Ignoring status because there's no public channel key for " + channel);
				}
				else {

					// define these flags for follow-up activities
					boolean waitingForChannelStatus = !session.isReconnecting() && ((oldConnectionStatus == 6 && connectionStatus == 2) || (channel.getType() == 3) || (channel.getType() == 4));

					// admin actions on a channel going offline
					if (connectionStatus == 0) {

						// get my user
						ContactItem myUser = session.getStatusHolder().getSelectedContact();

						// process admin statuses
						String error = status.optString("error");
						if ("blocked".equals(error)) {
							if (oldConnectionStatus == 2) {
								// A block is recorded in history only when dropping from status 2.
								// From status 6, only a toast with the remaining release time is
								// shown.
								long blockedTime = status.optLong("duration") * 1000;
								if (messageHistory != null) {
									messageHistory.addBlockEvent(channel, null, session.getUsername(), true, blockedTime);
								}
								// Toasts appear when no contact is selected or the selected one is
								// this channel.
								if ((myUser == null) || channel.sameIdentity(myUser)) {
									session.postEvent(new ToastEvent(16, channel, null, null, blockedTime));
								}
								Logger.logInfo("Admin blocked us in " + channel);
							}
							else if (oldConnectionStatus == 6) {
								if ((myUser == null) || channel.sameIdentity(myUser)) {
									// Release seconds become milliseconds minus the device time
									// base, which gives the time left. A missing or nonpositive
									// release gives 0.
									long until = status.optLong("release") * 1000;
									if (until > 0) {
										until -= TimeUtils.getDeviceTimeBase();
									}
									else {
										until = 0;
									}
									session.postEvent(new ToastEvent(37, channel, null, null, until));
								}
							}
						}
						else if (("kicked".equals(status.optString("error"))) && (oldConnectionStatus == 2)) {
							if (messageHistory != null) {
								messageHistory.addKickEvent(channel, null, session.getUsername());
							}
							if ((myUser == null) || channel.sameIdentity(myUser)) {
								session.postEvent(new ToastEvent(35, channel, null, null, 0));
							}
							Logger.logInfo("Admin kicked us from " + channel);
						}
					}

					channel.setStatus(connectionStatus);

					// Image mode: type 4 is always 2. Otherwise open gives 2, premod 3, admin 4,
					// and anything else, including a missing key, gives 1.
					if (connectionStatus != 0) {
						int image = 0;
						if (channel.getType() == 4) { // ad-hoc conversations do not use image capability indicator
							image = 2;
						}
						else {
							String mode = status.optString("img");
							if (mode.equalsIgnoreCase("open")) {
								image = 2;
							}
							else if (mode.equalsIgnoreCase("premod")) {
								image = 3;
							}
							else if (mode.equalsIgnoreCase("admin")) {
								image = 4;
							}
							else {
								image = 1;
							}
						}
						channel.setImageCapability(image);

						// Votes are applied only when the account is not usable and the key is
						// present. optInt falls back to Integer.MIN_VALUE for a non-numeric value.
						if (!account.isUsable() && status.has("votes")) {
							int votes = status.optInt("votes", Integer.MIN_VALUE);
							channel.setVotes(votes);
						}

						// mts is in seconds; a missing key gives 0.
						long moderationTs = status.optLong("mts") * 1000;
						channel.setModerationTimestamp(moderationTs);
					}

					// Going offline removes the channel from the tracker and calls updatePublicKey
					// with false. Before protocol 2, an online session also rejoins a channel
					// still marked connected or connecting.
					if (connectionStatus != 0) {
						channel.setHibernated(false);
						channel.setOnlineCount(users); // users online
						channel.setUsersReadOnly(usersRO); // readonly users
						channel.setReplayEnded(false);

						// process ad-hoc conversation status update
						if (channel.getType() == 4) {
							session.getAdhocManager().onSubscribersUpdate((AdhocConversation)channel, status);
						}
					}
					else {
						session.getChannelTracker().remove(channel, true);
						session.updatePublicKey(channel, false);

						// rejoin the channel that went offline
						if (session.isOnline() && (channel.isConnected() || channel.isConnecting()) && (LoginServerConnector.getProtocolVersion() < 2)) {
							session.rejoinChannel(channel);
						}
					}

					// channel options
					int channelOptions = status.optInt("channel_options", -1);
					// A missing or negative value leaves the current options.
					if (channelOptions >= 0) {
						channel.setChannelOptions(channelOptions);
					}

					// update channel role
					if (permission >= 0) {
						// Role bits: 1 adds admin, 0x80 sets or clears blocked, 2 adds moderator
						// unless blocked (otherwise removes), and 4 adds talker. Admin and talker
						// are never removed here.
						channel.setChannelFlags(permission);
						if ((permission & 1) != 0) {
							channel.addAdmin(session.getUsername());
						}
						if ((permission & 0x80) == 0) {
							channel.removeBlocked(session.getUsername());
						}
						else {
							channel.addBlocked(session.getUsername());
						}
						if (((permission & 2) != 0) && ((permission & 0x80) == 0)) {
							channel.addModerator(session.getUsername());
						}
						else {
							channel.removeModerator(session.getUsername());
						}
						if ((permission & 4) != 0) {
							channel.addTalker(session.getUsername());
						}

						// role flags gained while staying online
						if ((oldConnectionStatus == 2) && (connectionStatus == oldConnectionStatus) && (oldPermission & 0x83) == 0 && ((permission & 0x83) != 0)) {
							session.refreshChannel(channel.getName());
						}
					}

					// channel profile
					if (profile) {
						channel.setPosition(profileTs);
						if (!channel.isHistoryCurrent()) {
							session.requestProfile((ContactItem)channel);
						}
					}

					// new public key
					if (publicKey != null) {
						session.updatePublicKey(channel, true);
					}

					// handle channel errors
					if (connectionStatus == 0 && status.has("error")) {
						// For an offline status carrying an error, the session's error handler
						// decides the wait flag.
						waitingForChannelStatus = session.handleCommandError(channel, status.optString("error"), status, false, null);
					}

					// channel closed
					if (status.optString("error").equalsIgnoreCase("channel_closed")) {
						if (!contacts2.isRemoving(channel.getName())) {
							session.postEvent(new ToastEvent(14, channel, null, null, 0));
						}
						if (!(channel instanceof AdhocConversation) && (LoginServerConnector.getProtocolVersion() < 2)) {
							channel.setConnected(false);
							contacts2.markContactsChanged();
						}
						waitingForChannelStatus = true;
					}

					// update channel user list
					boolean dirty = channel.getSessionTable().applyUpdate(status.optString("listhash"), status.optJSONArray("connected"), status.optJSONArray("disconnected"), contacts2, channel);
					boolean isAdHoc = channel instanceof AdhocConversation;
					boolean adhocDirty = false;
					if (isAdHoc) {
						adhocDirty = ((AdhocConversation)channel).getSessionList().applyUpdate(null, status.optJSONArray("disconnected"), status.optJSONArray("connected"), contacts2, channel);
					}
					dirty |= adhocDirty;

					// client settings
					if (channel.getSettings() != null) {
						// Missing client settings use defaults: locked only for type 3, text and
						// locations allowed, and the other flags false.
						JSONObject clientSettings = status.optJSONObject("client_settings");
						boolean noDisconnect = channel.getType() == 3;
						channel.setLocked(clientSettings != null ? clientSettings.optBoolean("no_disconnect", noDisconnect) : noDisconnect);
						channel.setHidePowerButton(clientSettings != null ? clientSettings.optBoolean("hide_power_button", false) : false);
						channel.setSilent(clientSettings != null ? clientSettings.optBoolean("listen_only", false) : false);
						channel.setHidden(clientSettings != null ? clientSettings.optBoolean("allow_alerts", false) : false);
						channel.setAllowTextMessages(clientSettings == null || clientSettings.optBoolean("allow_text_messages", true));
						channel.setAllowLocations(clientSettings == null || clientSettings.optBoolean("allow_locations", true));
					}

					// update channel settings
					JSONObject channelSettings = status.optJSONObject("settings");
					if (channelSettings != null) {
						// Codec defaults for missing keys: sample rate 8000, bitrate -1, frame
						// size 60 and 2 frames per packet.
						channel.setMaxVoiceMessageDuration(channelSettings.has("maxVoiceMessageDuration") ? channelSettings.optInt("maxVoiceMessageDuration", 0) : 0);

						JSONObject channelCodecSettings = channelSettings.optJSONObject("codec");
						if (channelCodecSettings != null) {
							final DefaultEncoderConfig config = new DefaultEncoderConfig();
							config.setSampleRate(channelCodecSettings.optInt("sampleRate", 8000));
							config.setBitrate(channelCodecSettings.optInt("bitrate", -1));
							config.setFrameSize(channelCodecSettings.optInt("frameSize", 60));
							config.setFramesPerPacket(channelCodecSettings.optInt("framesPerPacket", 2));
							channel.setEncoderConfig(config);
						}

						channel.setPriorityMode(channelSettings.optBoolean("priorityTalk", false));
					}

					// update dispatch calls
					if (channel.getContactProfile() != null) {
						JSONArray calls = status.optJSONArray("calls");
						if (calls != null) {
							new DispatchCallParser().updateCalls(channel, calls);
						}
					}

					session.sendContactStatus(waitingForChannelStatus, channel);

					// user list changed
					if (dirty) {
						session.onChannelUsersChanged(channel);
					}

					channel.notifyListeners();

					// keep the local connection flag in line with the online status
					if ((isAdHoc || (LoginServerConnector.getProtocolVersion() >= 2)) && (channel.isConnected() != (connectionStatus == 2))) {
						channel.setConnected(!channel.isConnected());
						if (isAdHoc) {
							contacts2.markConversationsChanged();
						}
						else {
							contacts2.markContactsChanged();
						}
					}
				}
			}
		}
		else {
			Logger.logWarning("(STATUS) Status for an unknown channel " + name);
		}

		if (contact != null) {
			// Flags are cleared when the presence value is not 1 while the contact reports an
			// online status.
			if ((presence != 1) && contact.isOnlineStatus()) {
				contact.clearFlags();
			}

			// set contact codec capabilities
			contact.setFilter(codecID);

			// set missed count
			contact.setMissedCount(cr);

			// re-queue messages when the contact signed in with new locations
			if (locationsChanged && (locations != null) && !locations.empty() && (history != null)) {
				history.unloadQueued(contact);
				ItemList messages = contact.getQueuedCopy();
				if (messages != null) {
					history.retry(messages);
					Logger.logInfo("(RETRY) " + contact + " signed in with locations [" + locations + "], retrying items: " + messages.size());
				}
			}
		}

		// Returns this task to the pool; it must not be used after this call.
		recycle();
	}
}
