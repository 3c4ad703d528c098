/*
 * Sends one fixed JSON command, given either as a command name or as ready bytes, and treats the
 * first outcome as the end.
 */
package com.seldezo.client.core;

import app.collections.StringUtils;
import app.transport.MessageBuilder;
import app.transport.Transport;

class SimpleCommandTask extends RequestLoop {
	SimpleCommandTask(ClientSession owner, String command) {
		super(owner);

		// For the command ping the body is {"command":"ping"}.
		payload = StringUtils.toUtf8Bytes("{\"command\":\"" + command + "\"}");
		Packet packet = new Packet();
		packet.target = null;
		requests.add(packet);
	}
	
	SimpleCommandTask(ClientSession owner, byte[] data) {
		super(owner);
		
		payload = data;
		Packet packet = new Packet();
		packet.target = null;
		requests.add(packet);
	}

	private byte[] payload;

	@Override
	protected int timeoutMillis() {
		return 5 * 1000;
	}

	@Override
	protected Transport createConnection(Packet packet) {
		return createParser(0);
	}

	@Override
	protected byte[] buildRequest(Packet packet) {
		if (packet != null) {
			Transport connection = packet.connection;
			if (connection != null) {
				// The encrypt flag given to the builder is the inverse of the session's
				// encryption-disabled setting.
				return MessageBuilder.buildPacket(false, payload, hostName, connection.getVersion(), connection.getSequence(), !client.getEncryptionConfig().isDisabled(), accountName, null, null, null, null, null, null, false);
			}
		}
		return null;
	}

	@Override
	protected void onResponse(Packet packet) {
		// The reply's content is never inspected. Any reply sets finished, and so does a pending
		// packet, while send and read errors set done instead.
		finished = true;
	}	

	@Override
	protected void onSendError(Packet packet) {
		done = true;
		super.onSendError(packet);
	}

	@Override
	protected void onReadError(Packet packet) {
		done = true;
		super.onReadError(packet);
	}

	@Override
	protected void onPending(Packet packet) {
		finished = true;
	}
}
