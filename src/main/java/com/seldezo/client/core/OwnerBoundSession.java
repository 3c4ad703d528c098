/*
 * Extends the tunnel pause command so that, when the pause is reported, an owning outgoing message
 * whose allowOffline flag is set is marked completed and its state refreshed. Otherwise the owner
 * is left unchanged.
 */
package com.seldezo.client.core;

import app.contacts.ContactItem;
import app.transport.ServerAddress;

class OwnerBoundSession extends TunnelPauseCommand {
	OwnerBoundSession(OutgoingMessage owner, ClientSession client, ContactItem channel,
			ServerAddress address, boolean secure, String tunnelId, int sampleRate, int generation) {
		super(client, channel, address, secure, tunnelId, sampleRate, generation);
		this.owner = owner;
	}
	
	private final OutgoingMessage owner;
	
	@Override
	protected void notifyPaused() {
		if (owner.allowOffline) {
			owner.completed = true;
			owner.updateMessageState();
		}		
	}
}
