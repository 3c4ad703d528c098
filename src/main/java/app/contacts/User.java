/*
 * A user entry in the contact list. It carries a display name, job title, tags, authorization
 * state, presence details (platform, app version, status message) and a link to its ChannelUser.
 * Titles and filter matching fall back through names in order: displayName, the history record's
 * display name (UserRecord), then the account name. activeCount tracks onSetActive calls, and the
 * user is hidden from lists while any is open. clone copies fields by hand, so only fields named
 * there reach the copy.
 */
package app.contacts;

import app.collections.FlagHolder;
import app.collections.StringUtils;
import app.picture.cache.UserRecord;

import com.seldezo.platform.MediaUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class User extends ContactItem {
	public User() {
		super(0);
	}

	public User(String name, String display, int status) {
		super(0);
		this.name = name;
		this.displayName = display;
		this.setStatus(status);
		// enabled starts true exactly when ContactList.isReservedName accepts the name; setEnabled
		// can change it later.
		enabled = ContactList.isReservedName(name);
		// If ContactItem's constructor made a history record, it takes the new name too.
		if (history != null) {
			history.setName(name);
		}
	}

	public User(String name) {
		this(name, "", 0);
	}
	
	private boolean enabled;

	// Set on the copies ContactList hands out for names it already knew (a clone of the listed user).
	boolean fromCache;

	// Presence details from the user's status (StatusUpdateTask): platform bits, app version, status
	// text; its "f" and "df" (the bits the user's device subscribed with) are the contact's flags,
	// as the account store keeps and restores them (AccountSettingsStore.setContact / applyContacts).
	private int platform;
	private int appVersion;
	private String statusMessage;

	public void setPlatform(int value) {
		platform = value;
	}

	public void setAppVersion(int value) {
		appVersion = value;
	}

	/**
	 * A user whose status reported protocol version 1 runs an app from before texts; with no
	 * version reported (0) or a later one, texts go as they are.
	 */
	@Override
	public boolean supportsText() {
		return appVersion != 1;
	}

	/**
	 * Ad hoc conversations need the user's app on protocol version 2 or later (the "v" of its
	 * status), as the list-based commands do (LoginServerConnector.getProtocolVersion() > 1).
	 */
	@Override
	public boolean supportsAdhoc() {
		return appVersion > 1;
	}

	public String getStatusMessage() {
		return statusMessage;
	}

	public void setStatusMessage(String value) {
		statusMessage = value;
	}

	public void setFreeStorage(long value) {
		// Both free-storage values are stored in ContactItem's two flag words, A and B.
		setFlagsA(value);
	}

	public void setFreeStorageDuration(long value) {
		setFlagsB(value);
	}
	
	@Override
	public boolean isEnabled() {
		return enabled;
	}

	@Override
	public void setEnabled(boolean value) {
		enabled = value;
	}
	
	@Override
	public boolean isOpenable() {
		return true;
	}
	
	@Override
	public boolean isSelectable() {
		return !this.awaitingAuth;
	}
	
	private int activeCount;
	
	@Override
	public synchronized void onSetActive(boolean active) {
		// Calls are meant to pair up: each true adds one and each false removes one, never below
		// zero. canShowInList is true only at zero.
		if (active) {
			activeCount++;
		}
		else if (activeCount > 0) {
			activeCount--;
		}
	}
	
	private String authId;
	private boolean awaitingAuth;
	private ChannelUser channelUser;
	private String jobTitle;
	private JSONArray tags;
	
	public String getJobTitle() {
		return this.jobTitle;
	}
	
	@Override
	public String getTypeLabel() {
		return "User";
	}
	
	public ChannelUser getChannelUser() {
		return this.channelUser;
	}
	
	@Override
	public JSONObject getExtraJson() {
		JSONObject root = new JSONObject();
		try {
			root.put("name", this.name);
			// full_name is written as an empty string when unset. awaiting_auth is the string
			// "true", not a JSON boolean.
			root.put("full_name", displayName != null ? displayName : "");
			if (awaitingAuth) {
				root.put("awaiting_auth", "true");
			}
			if (!MediaUtils.isEmpty(jobTitle)) {
				root.put("job_title", this.jobTitle);
			}
			if (tags != null && tags.length() > 0) {
				root.put("tags", tags);
			}			
		}
		catch (JSONException ignored) {
		}
		return root;
	}

	public void setChannelUser(ChannelUser user) {
		this.channelUser = user;
	}
	
	public void setTags(JSONArray tags) {
		this.tags = tags;
	}
	
	public String getAuthId() {
		return this.authId;
	}
	
	public void setAuthId(String id) {
		this.authId = id;
	}

	@Override
	public boolean canShowInList() {
		return activeCount == 0; 
	}
	
	public boolean hasFeatureBit() {
		// Tests bit 0x4000 (16384) of features. When it is set, getTitle skips displayName.
		return (features & 0x4000L) == 16384L;
	}
	
	@Override
	public void resetFields() {
		super.resetFields();
		authId = null;
		awaitingAuth = false;
		enabled = false;
		channelUser = null;
		jobTitle = null;
		tags = null;
		// activeCount is reset under the same lock that onSetActive uses.
		synchronized (this) {
			activeCount = 0;
		}
	}
	
	public void setJobTitle(String value) {
		jobTitle = value;
	}
	
	@Override
	public boolean matchesFilter(String filter, FlagHolder noNameMatch) {
		boolean res;
		boolean matched;
		// Matches case-insensitively against display name, job title, the history display name,
		// then the account name, stopping at the first hit. noNameMatch gets !matched. Example:
		// display name "Bob", name "alice" and filter "ali" miss the first three and hit the name
		// with matched false, so noNameMatch is true. With an empty display name the same hit
		// gives noNameMatch false. A null filter matches everything, with noNameMatch false.
		if (filter != null) {
			boolean fallback;
			if (!MediaUtils.isEmpty(displayName)) {
				res = StringUtils.indexOfIgnoreCase(displayName, filter) > -1;
				matched = res;
				fallback = false;
			}
			else {
				res = false;
				matched = false;
				fallback = true;
			}
			if (!res && !MediaUtils.isEmpty(jobTitle) && StringUtils.indexOfIgnoreCase(jobTitle, filter) > -1) {
				res = true;
				matched = true;
			}
			if (!res) {
				// history is cast to UserRecord, the type createHistory makes.
				String keywords = history != null ? ((UserRecord)history).getDisplayName() : null;
				if (!MediaUtils.isEmpty(keywords)) {
					if (StringUtils.indexOfIgnoreCase(keywords, filter) > -1) {
						res = true;
					}
					else {
						fallback = matched;
					}
					matched = fallback;
					fallback = false;
				}
			}
			if (!res) {
				if (name != null) {
					res = StringUtils.indexOfIgnoreCase(name, filter) > -1;
					matched = fallback;
				}
			}
		}
		else {
			res = true;
			matched = true;
		}
		if (noNameMatch != null) {
			noNameMatch.setValue(!matched);
		}
		return res;
	}

	/** The user accepted our authorization (subscription) request; false while it is awaited. */
	@Override
	public boolean isAuthorized() {
		return !this.awaitingAuth;
	}

	public void setAuthorized(boolean value) {
		// Revoking also clears authId and sets status 0. Granting leaves both as they are.
		this.awaitingAuth = !value;
		if (!value) {
			authId = null;
			setStatus(0);
		}
	}

	@Override
	public ContactItem clone() {
		User contact = new User(name, displayName, status);
		super.copyInto(contact);
		contact.authId = this.authId;
		contact.awaitingAuth = this.awaitingAuth;
		// history and tags are assigned by reference, so the copy shares them with this user.
		contact.history = this.history;
		contact.jobTitle = this.jobTitle;
		contact.tags = this.tags;
		contact.muted = this.muted;
		contact.enabled = this.enabled;
		contact.platform = this.platform;
		contact.appVersion = this.appVersion;
		contact.statusMessage = this.statusMessage;
		contact.locked = this.locked;
		return contact;
	}
	
	@Override
	public void copyCoreTo(ContactItem contact) {
		// Only a User target receives anything: the core fields and authId. Any other target is
		// left untouched.
		if (contact instanceof User) {
			super.copyCoreTo(contact);
			((User)contact).authId = this.authId;
		}
	}
	
	@Override
	public String toString() {
		return "user " + name;
	}
	
	public String getShownName() {
		// With notifyEnabled the title is shown; otherwise the bare account name is shown. A null
		// result becomes an empty string.
		if (this.notifyEnabled) {
			String res = getTitle();
			return res != null ? res : "";
		}
		return name != null ? name : "";
	}

	@Override
	public String getTitle() {
		if (!MediaUtils.isEmpty(displayName) && !hasFeatureBit()) {
			return displayName;
		}
		String keywords = history != null ? ((UserRecord)history).getDisplayName() : null;
		if (!MediaUtils.isEmpty(keywords)) {
			return keywords;
		}
		return name != null ? name : "";
	}

	@Override
	public app.picture.cache.Contact createHistory() {
		// Supplies the UserRecord that matchesFilter and getTitle cast history to.
		return new UserRecord();
	}

}
