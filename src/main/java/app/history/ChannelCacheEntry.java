/*
 * A local history item, kind code 4, for a channel. It holds a direction flag, an owner session,
 * note text, a priority and a mute flag. The mute flag is the only count field: field 3 reads as 1
 * or 0, and any non-zero write mutes. The full constructor stamps the item with the device time
 * base and an id from the settings' generate call.
 */
package app.history;

import app.contacts.ChannelUser;

import com.seldezo.client.core.ServiceLocator;
import com.seldezo.platform.TimeUtils;

public class ChannelCacheEntry extends HistoryItem {

	/**
	 * Only direction and local are filled; contactId, owner, note and priority stay unset.
	 */
	public ChannelCacheEntry(boolean incoming) {
		this.incoming = incoming;
		local = true;
	}

	private boolean incoming;
	@Override
	public boolean isIncoming() {
		return incoming;
	}

	private ChannelUser owner;
	@Override
	public void setSession(ChannelUser value) {
		owner = value;
	}
	
	@Override
	public ChannelUser getSession() {
		return owner;
	}

	private boolean muted;
	public boolean isMuted() {
		return muted;
	}

	private String name;
	@Override
	public String getNote() {
		return name;
	}

	@Override
	public void setNote(String value) {
		name = value;
	}

	private int priority;
	/**
	 * Returns the value stored by setPriority.
	 */
	@Override
	public int getAttempts() {
		return priority;
	}

	@Override
	public void setPriority(int value) {
		priority = value;
	}

	/**
	 * Stamped with the device time base. The incoming argument sets isIncoming, and isMuted sets the
	 * mute state.
	 */
	public ChannelCacheEntry(boolean incoming, String channelName, ChannelUser owner, String description, boolean isMuted, int priority) {
		super(TimeUtils.getDeviceTimeBase(), true, ServiceLocator.getSettings().generate());
		this.incoming = incoming;
		contactId = channelName;
		local = true;
		this.owner = owner;
		this.name = description;
		this.muted = isMuted;
		this.priority = priority;
	}

	@Override
	public boolean supportsField(int field) {
		return field == 3;
	}

	@Override
	public void setCountFor(int field, int value) {
		if (field == 3) {
			// Writes to other field numbers are ignored.
			muted = value != 0;
		}
	}

	@Override
	public int getCountFor(int field) {
		switch (field) {
		case 3:
			return muted ? 1 : 0;
		}
		// Fields other than 3 read as 0.
		return 0;
	}

	@Override
	public int getKindCode() {
		return 4;
	}
}
