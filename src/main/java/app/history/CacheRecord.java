/*
 * Holds an outgoing history item of channel type 1 that adds a description (text field 1) and a
 * rank counter (count field 7, also written by setRank) to VoiceHistoryItem. Validity needs a
 * state other than 0 and either a local contact or a non-reserved contactId. Connected and
 * retryable both depend on state 6. bind fills the contact, key and altName from a ContactItem.
 */
package app.history;

import app.contacts.Channel;
import app.contacts.ContactItem;
import app.contacts.ContactList;
import app.collections.ItemList;

import com.seldezo.platform.TimeUtils;

public class CacheRecord extends VoiceHistoryItem {

	private String description;
	@Override
	public String getDescription() {
		return description;
	}

	private int code;

	@Override
	public void setRank(int value) {
		code = value;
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
		case 7:
			return code;
		}
		return super.getCountFor(field);
	}

	@Override
	public boolean supportsField(int field) {
		return super.supportsField(field) || field == 7;
	}

	@Override
	public boolean hasProperty(int field) {
		return super.hasProperty(field) || field == 1;
	}

	@Override
	public boolean isIncoming() {
		return false;
	}

	@Override
	public boolean isActive() {
		// True when the state is not 6, or when more than 120000 ms have passed since the
		// timestamp, so a state-6 record stays inactive for its first two minutes.
		return getState() != 6 || getTimestamp() + 120000 < TimeUtils.getDeviceTimeBase();
	}

	@Override
	public boolean canRetry() {
		// Retry needs no pending work, a max count other than Integer.MAX_VALUE, and a connected
		// record, meaning valid and in state 6.
		return !isPending() && getMaxCount() != Integer.MAX_VALUE && isConnected();
	}

	@Override
	public boolean isRetryable() {
		return getState() == 6;
	}

	@Override
	public int getChannelType() {
		return 1;
	}

	@Override
	public boolean isConnected() {
		return isValid() && getState() == 6;
	}

	public void bind(ContactItem contact, String id, String altName) {
		// A null contact leaves contactId, local, key and altName untouched.
		if (contact != null) {
			contactId = contact.getName();
			// Only a Channel contact makes the record local, which exempts it from the
			// reserved-name check in isValid.
			local = contact instanceof Channel;
			key = id;
			this.altName = altName;
		}
	}
	
	@Override
	public boolean isValid() {
		return getState() != 0 && (local || !ContactList.isReservedName(contactId));
	}

	public CacheRecord() {
		super();
	}
	
	public CacheRecord(
		long timestamp,
		boolean ended,
		String id,
		String title,
		int offset,
		int length,
		int format,
		String key,
		String altName) {
		super(timestamp, ended, id, title, offset, length, format, key, altName);
	}
	
	@Override
	public void init(String title, byte[] data, ItemList fields, int format) {
		super.init(title, data, fields, format);
		if (fields != null) {
			// format is replaced, not added to: fields.size() times typeId, counting null entries
			// too; 4 entries with typeId 3 give 12.
			this.format = fields.size() * typeId;
		}
	}
	
	@Override
	public void setCountFor(int field, int value) {
		switch (field) {
		case 7:
			code = value;
			break;
		default:
			super.setCountFor(field, value);
			break;
		}
	}
}
