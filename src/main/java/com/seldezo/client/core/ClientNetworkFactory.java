/*
 * Gives the invitation code a fresh HTTP client on each call, the shared power manager as its
 * timer service, and status flags read live from the session.
 */
package com.seldezo.client.core;

import app.collections.TimerService;
import app.transport.MessageStore;
import com.seldezo.client.core.invitations.InvitationEnvironment;
import com.seldezo.platform.HttpClient;
import com.seldezo.platform.PowerManagerImpl;

class ClientNetworkFactory implements InvitationEnvironment {

	final ClientSession client;
	
	ClientNetworkFactory(ClientSession client) {
		this.client = client;
	}
	
	@Override
	public MessageStore getConnection() {
		return new HttpClient();
	}

	@Override
	public TimerService getLogger() {
		return PowerManagerImpl.getInstance();
	}

	@Override
	public boolean isPaused() {
		// Paused and offline are the negations of two session settings, each read as a Boolean on
		// every call.
		return !(Boolean)this.client.channelsSettingFlag.getValue();
	}

	@Override
	public boolean isReady() {
		return this.client.isSignedIn();
	}
	
	@Override
	public boolean isOffline() {
		return !(Boolean)this.client.autoLockEnabled.getValue();
	}
	
	@Override
	public boolean isClosed() {
		return this.client.isOfflineAllowed();
	}
	
}
