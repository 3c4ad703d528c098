/*
 * Outgoing remote item whose id comes from the settings generator and whose pending flag is a
 * plain field.
 */
package app.history;

import app.contacts.ChannelUser;
import com.seldezo.client.core.ServiceLocator;
import com.seldezo.platform.TimeUtils;

class OutgoingMessage extends RemoteItem {
	public OutgoingMessage(MessageHistory owner, long when, boolean retry, String key, boolean urgent, ChannelUser subtitle, double nLatitude, double nLongitude, String text, double nRadius, String uuid) {
		// A time of 0 is replaced by the device time base; any other value, including a negative
		// one, is kept as given.
		super((when == 0) ? TimeUtils.getDeviceTimeBase() : when, ServiceLocator.getSettings().generate(), retry, key, urgent, subtitle, nLatitude, nLongitude, text, nRadius, uuid);
	}
	
	private boolean acknowledged;
	
	@Override
	public boolean isPending() {
		// Returns whatever setPending last stored, and false before any call.
		return acknowledged;
	}
	
	@Override
	public void setPending(boolean value) {
		acknowledged = value;
	}
}
