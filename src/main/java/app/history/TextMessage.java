/*
 * History entry of kind 1024 holding lines of text, a channel user and a flag. Text kind 0 is the
 * lines joined by newlines, and count kind 3 is the flag read as 1 or 0. Other kinds are ignored
 * or answered with 0, false or null.
 */
package app.history;

import app.contacts.ChannelUser;
import com.seldezo.client.core.ServiceLocator;
import com.seldezo.platform.Strings;
import com.seldezo.platform.TimeUtils;

public class TextMessage extends HistoryItem {
	public TextMessage(boolean incoming) {
		this.incoming = incoming;
		local = true;
	}

	@Override
	public boolean isIncoming() {
		return incoming;
	}

	public String[] getLines() {
		return lines;
	}
	
	public boolean isFlagged() {
		return flagged;
	}
	
	/**
	 * Only kind 0 is applied, split on newlines; other kinds are dropped without reaching
	 * HistoryItem.
	 */
	@Override
	public void applyText(int kind, String value) {
		switch (kind) {
		case 0:
			lines = Strings.split(value, "\n");
			break;
		}
	}
	
	@Override
	public int getCountFor(int kind) {
		switch (kind) {
		case 3:
			return flagged ? 1 : 0;
		}
		return 0;
	}
	
	/**
	 * Kind 0 never returns null and gives an empty string in place of a null join; any other kind
	 * returns null.
	 */
	@Override
	public String getTextFor(int kind) {
		switch (kind) {
		case 0:
			String s = Strings.joinNonEmpty(lines, "\n");
			return s == null ? "" : s;
		}
		return null;
	}
	
	@Override
	public void setSession(ChannelUser value) {
		target = value;
	}
	
	@Override
	public void setCountFor(int kind, int value) {
		switch (kind) {
		case 3:
			flagged = (value != 0);
			break;
		}
	}
	
	@Override
	public ChannelUser getSession() {
		return target;
	}
	
	private boolean incoming;
	private ChannelUser target;
	private String[] lines;
	private boolean flagged;
	
	@Override
	public int getKindCode() {
		return 1024;
	}

	/**
	 * A time of 0 or less is replaced by the device time base, so -1 and 0 both stamp the current
	 * base; the id comes from the settings generator.
	 */
	public TextMessage(boolean incoming, String contact, ChannelUser user, String[] lines, boolean flagged, long when) {
		super((when <= 0) ? TimeUtils.getDeviceTimeBase() : when, true, ServiceLocator.getSettings().generate());
		this.incoming = incoming;
		this.contactId = contact;
		local = true;
		this.target = user;
		this.lines = lines;
		this.flagged = flagged;
	}
	
	@Override
	public boolean supportsField(int kind) {
		switch (kind) {
		case 3:
			return true;
		}
		return false;
	}
	
	@Override
	public boolean hasProperty(int kind) {
		switch (kind) {
		case 0:
			return true;
		}
		return false;
	}
}
