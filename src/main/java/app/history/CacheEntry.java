/*
 * Holds an incoming history item of channel type 8 that adds a description, a counter and a
 * ChannelUser session to VoiceHistoryItem. Text field 1 maps to the description, and count field 4
 * maps to the counter, which getFlagCount and setFlagCount also read and write. Other field
 * numbers fall through to the superclass. Validity needs a non-empty description, no session and a
 * non-reserved contactId, and isConnected also requires state 0.
 */
package app.history;

import app.contacts.ChannelUser;
import app.contacts.ContactList;
import app.collections.ItemList;

import com.seldezo.platform.Strings;
import com.seldezo.platform.TimeUtils;

public class CacheEntry extends VoiceHistoryItem {

	public CacheEntry() {
		super();
	}

	private ChannelUser session;
	private String description;
	private int code;

	public CacheEntry(
			long timestamp,
			boolean ended,
			String id,
			String title,
			int offset,
			int length,
			int format,
			String key,
			String altName,
			String contactId,
			ChannelUser session) {
		super(timestamp, ended, id, title, offset, length, format, key, altName);
		this.contactId = contactId;
		// local is true exactly when a session is supplied, so a null session leaves the item
		// non-local.
		this.local = session != null;
		this.session = session;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public int getFlagCount() {
		return code;
	}

	@Override
	public void setFlagCount(int value) {
		code = value;
	}

	@Override
	public boolean isActive() {
		// True once more than 120000 ms have passed since the timestamp, measured against the
		// device time base; a timestamp of 1000 turns true when the base passes 121000.
		return getTimestamp() + 120000L < TimeUtils.getDeviceTimeBase();
	}

	@Override
	public boolean isConnected() {
		return isValid() && getState() == 0;
	}

	@Override
	public String getTextFor(int field) {
		if (field == 1) {
			// Never returns null: an unset description reads as an empty string.
			return description != null ? description : "";
		}
		return super.getTextFor(field);
	}

	@Override
	public void applyText(int field, String value) {
		if (field == 1) {
			description = value;
		}
		else {
			super.applyText(field, value);
		}
	}

	@Override
	public int getCountFor(int field) {
		switch (field) {
		case 4:
			return code;
		}
		return super.getCountFor(field);
	}

	@Override
	public void setCountFor(int field, int value) {
		switch (field) {
		case 4:
			code = value;
			break;
		default:
			super.setCountFor(field, value);
			break;
		}
	}

	@Override
	public boolean supportsField(int field) {
		// Field 4, the counter, is added to the fields the superclass supports.
		return super.supportsField(field) || field == 4;
	}

	@Override
	public boolean hasProperty(int field) {
		return super.hasProperty(field) || field == 1 || field == 8;
	}

	public void setDescription(String value) {
		description = value;
	}

	@Override
	public void setSession(ChannelUser value) {
		session = value;
	}

	@Override
	public ChannelUser getSession() {
		return session;
	}

	@Override
	public boolean isIncoming() {
		return true;
	}

	@Override
	public boolean isSynced() {
		// Synced only when the title is non-empty, fewer than 7200000 ms have passed since the
		// timestamp, and both key and altName are empty; any single failing check returns false.
		if (Strings.isEmpty(title) ||
			getTimestamp() + 7200000L <= TimeUtils.getDeviceTimeBase() ||
			!Strings.isEmpty(key) ||
			!Strings.isEmpty(altName)) {
			return false;
		}
		return true;
	}

	public boolean isLoaded() {
		return false;
	}

	public void setFlag(boolean value) {
	}

	@Override
	public void init(String title, byte[] data, ItemList fields, int format) {
		super.init(title, data, fields, format);
		if (fields != null) {
			for (int i = 0; i < fields.size(); ++i) {
				if (fields.get(i) != null) {
					// format grows by typeId for each non-null entry in fields, on top of whatever
					// super.init set; with three non-null entries and typeId 5 it rises by 15.
					this.format += typeId;
				}
			}
		}
	}

	@Override
	public boolean isValid() {
		// An entry holding a session is never valid, whatever its description.
		return !Strings.isEmpty(description) && session == null && !ContactList.isReservedName(contactId);
	}

	@Override
	public int getChannelType() {
		return 8;
	}

}
