package com.seldezo.client.core;

// Disable my contact UDP
class DisableUdpRequest extends SimpleCommandTask {
	/**
	 * All work happens in SimpleCommandTask; this class only supplies the command name.
	 */
	public DisableUdpRequest(ClientSession client) {
		super(client, "disable_udp");
	}
}
