/*
 * A local history item, kind code 2048, that carries one text value (a new name) exposed as text
 * field 0, plus a direction flag and an owner session. The full constructor stamps it with the
 * device time base and an id from the settings' generate call.
 */
package app.history;

import app.contacts.ChannelUser;

import com.seldezo.client.core.ServiceLocator;
import com.seldezo.platform.TimeUtils;

public class TextCacheEntry extends HistoryItem {

	/**
	 * Only direction and local are filled; contactId, owner and text stay unset.
	 */
	public TextCacheEntry(boolean incoming) {
		this.incoming = incoming;
		local = true;
	}

	private boolean incoming;
	@Override
	public boolean isIncoming() {
		return incoming;
	}

	private String newName;
	public String getNewName() {
		return newName;
	}

	@Override
	public void applyText(int field, String value) {
		// Only field 0 is stored; other fields are ignored and read back as null.
		if (field == 0) {
			newName = value;
		}
	}

	@Override
	public String getTextFor(int field) {
		return field == 0 ? newName : null;
	}
	
	@Override
	public boolean hasProperty(int field) {
		return field == 0;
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

	public TextCacheEntry(boolean incoming, String channelName, ChannelUser owner, String text) {
		super(TimeUtils.getDeviceTimeBase(), true, ServiceLocator.getSettings().generate());
		this.incoming = incoming;
		contactId = channelName;
		local = true;
		this.owner = owner;
		this.newName = text;
	}

	@Override
	public int getKindCode() {
		return 2048;
	}
}
