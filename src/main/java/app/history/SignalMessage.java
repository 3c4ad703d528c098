/*
 * History entry of kind 16 holding an incoming flag, a channel user, a note, a flag and a
 * priority. Only count kind 3 is supported, and it stands for the flag, read as 1 or 0.
 * getAttempts reports the priority set by setPriority or by the constructor.
 */
package app.history;

import app.contacts.ChannelUser;
import com.seldezo.client.core.ServiceLocator;
import com.seldezo.platform.TimeUtils;

public class SignalMessage extends HistoryItem {
	public SignalMessage(boolean incoming) {
		this.incoming = incoming;
		local = true;
	}

	@Override
	public boolean isIncoming() {
		return incoming;
	}

	public boolean isFlagged() {
		return flagged;
	}
	
	@Override
	public void setSession(ChannelUser value) {
		target = value;
	}
	
	/**
	 * Kind 3 gives 1 when flagged and 0 otherwise; every other kind gives 0.
	 */
	@Override
	public int getCountFor(int kind) {
		switch (kind) {
		case 3:
			return flagged ? 1 : 0;
		}
		return 0;
	}
	
	@Override
	public ChannelUser getSession() {
		return target;
	}
	
	@Override
	public String getNote() {
		return note;
	}
	
	@Override
	public void setPriority(int value) {
		priority = value;
	}
	
	@Override
	public int getAttempts() {
		return priority;
	}
	
	/**
	 * Any nonzero value sets the flag, so 5 and 1 both read back as 1; other kinds are ignored.
	 */
	@Override
	public void setCountFor(int kind, int value) {
		switch (kind) {
		case 3:
			flagged = (value != 0);
			break;
		}
	}
	
	@Override
	public void setNote(String value) {
		note = value;
	}
	
	private boolean incoming;
	private ChannelUser target;
	private String note;
	private boolean flagged;
	private int priority;
	
	@Override
	public int getKindCode() {
		return 16;
	}

	/**
	 * Stamped with the device time base and a generated id and always marked local; the user is
	 * stored as given, without a copy.
	 */
	public SignalMessage(boolean incoming, String contact, ChannelUser user, String text, boolean flagged, int priority) {
		super(TimeUtils.getDeviceTimeBase(), true, ServiceLocator.getSettings().generate());
		this.incoming = incoming;
		this.contactId = contact;
		local = true;
		this.target = user;
		this.note = text;
		this.flagged = flagged;
		this.priority = priority;
	}
	
	@Override
	public boolean supportsField(int kind) {
		switch (kind) {
		case 3:
			return true;
		}
		return false;
	}
}
