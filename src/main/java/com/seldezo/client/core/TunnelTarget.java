/*
 * A packet to a tunnel address with a TCP or UDP flag, whose name shows the transport, for example
 * TCP followed by the address.
 */
package com.seldezo.client.core;

import app.transport.ServerAddress;

class TunnelTarget extends Packet {
	TunnelTarget(ServerAddress target, boolean tcp) {
		this.target = target;
		this.tcp = tcp;
	}
	
	boolean tcp;
	
	@Override
	public String getTargetName() {
		return (tcp ? "TCP " : "UDP ") + target;
	}
}
