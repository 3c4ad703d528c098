/*
 * Local history entry of kind code 32 holding a direction, a ChannelUser session and a note, each
 * with an accessor.
 */
package app.history;

import app.contacts.ChannelUser;
import com.seldezo.client.core.ServiceLocator;
import com.seldezo.platform.TimeUtils;

public class LocalItem extends HistoryItem {

	private boolean incoming;

	@Override
	public boolean isIncoming() {
		return incoming;
	}

	@Override
	public void setSession(ChannelUser session) {
		target = session;
	}

	private ChannelUser target;

	@Override
	public ChannelUser getSession() {
		return target;
	}

	@Override
	public void setNote(String value) {
		label = value;
	}

	private String label;

	@Override
	public String getNote() {
		return label;
	}

	/**
	 * Only the direction and the local flag are set; session and note stay null.
	 */
	public LocalItem(boolean incoming) {
		this.incoming = incoming;
		this.local = true;
	}
	
	public LocalItem(boolean incoming, String contactId, ChannelUser session, String note) {
		// Timestamped with the current device time and given a value generated by the settings
		// service.
		super(TimeUtils.getDeviceTimeBase(), true, ServiceLocator.getSettings().generate());
		this.incoming = incoming;
		this.contactId = contactId;
		this.local = true;
		this.target = session;
		this.label = note;
	}

	@Override
	public int getKindCode() {
		return 32;
	}
}
