/*
 * Local status entry of kind code 128 holding a direction, a session user, a note and an enabled
 * flag. The flag is exposed only as field code 3: setCountFor(3, 5) sets it true, and
 * getCountFor(3) then returns 1. Every other code reads 0 and is ignored on write.
 */
package app.history;

import app.contacts.ChannelUser;
import com.seldezo.client.core.ServiceLocator;
import com.seldezo.platform.TimeUtils;

public class StatusItem extends HistoryItem {

	@Override
	public boolean isIncoming() {
		return incoming;
	}

	private boolean incoming;

	public boolean getEnabled() {
		return enabled;
	}

	private boolean enabled;

	@Override
	public void setSession(ChannelUser session) {
		peer = session;
	}
	
	private ChannelUser peer;

	@Override
	public ChannelUser getSession() {
		return peer;
	}

	@Override
	public String getNote() {
		return label;
	}
	
	private String label;

	@Override
	public int getCountFor(int fieldCode) {
		if (fieldCode == 3) {
			return enabled ? 1 : 0;
		}

		return 0;
	}

	@Override
	public void setCountFor(int fieldCode, int count) {
		if (fieldCode == 3) {
			enabled = (count != 0);
		}
	}

	@Override
	public boolean supportsField(int fieldCode) {
		return fieldCode == 3;
	}

	@Override
	public void setNote(String value) {
		label = value;
	}

	public StatusItem(boolean incoming) {
		this.incoming = incoming;
		this.local = true;
	}

	/**
	 * session is stored as contactId and user as the session peer; the entry is stamped with the
	 * current device time.
	 */
	public StatusItem(boolean incoming, String session, ChannelUser user, String note, boolean enabled) {
		super(TimeUtils.getDeviceTimeBase(), true, ServiceLocator.getSettings().generate());
		this.incoming = incoming;
		this.contactId = session;
		this.local = true;
		this.peer = user;
		this.label = note;
		this.enabled = enabled;
	}

	@Override
	public int getKindCode() {
		return 128;
	}
}
