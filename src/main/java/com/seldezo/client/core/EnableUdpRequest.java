/*
 * Sends the fixed enable_udp command for a session through the simple command task.
 */
package com.seldezo.client.core;

class EnableUdpRequest extends SimpleCommandTask {
	public EnableUdpRequest(ClientSession session) {
		super(session, "enable_udp");
	}
}
