package com.seldezo.client.core;

import app.codec.Verifier;
import app.collections.StringUtils;
import app.transport.MessageBuilder;
import app.transport.Transport;

public class UnsubscribeRequest extends RequestLoop {

	public UnsubscribeRequest(ClientSession session,
			String username, String server) {
		super(session);
		this.hostName = username;
		this.accountName = server;
		Packet r = new Packet();
		r.target = null;
		this.requests.add(r);
	}

	@Override
	protected Transport createConnection(Packet packet) {
		// The packet has a null target, and the transport comes from createTransport(0).
		return createParser(0);
	}

	@Override
	protected byte[] buildRequest(Packet packet) {
		byte[] result = null;
		String error = null;
		if (packet != null) {
			if (packet.connection != null) {
				Transport connection = packet.connection;
				byte[] buf = StringUtils.toUtf8Bytes("{\"command\":\"unsubscribe\"}");
				// Plain framing is used only when the call state is unencrypted. Otherwise an
				// encryptor is required.
				if (client.getCallState().isUnencrypted()) {
					result = MessageBuilder.buildPlainCommand(false, buf, this.hostName,
							connection.getLocalInfo(), connection.getRemoteInfo(), this.accountName, null,
							null, null, null, null, false);
				} else {
					Verifier e = client.getCallState().getPublicKey();
					if (e != null) {
						result = MessageBuilder.buildEncryptedCommand(false, buf, this.hostName,
								connection.getLocalInfo(), connection.getRemoteInfo(), this.accountName,
								null, null, null, null, e, false);
					} else {
						// Without an encryptor the request is null, and only a warning is logged.
						error = "can't encrypt data";
					}
				}
			} else {
				error = "can't create connection";
			}
		} else {
			error = "can't create packet";
		}
		if (error != null) {
			logError(error);
		}
		return result;
	}

	/** True when the request ended on a send or read error (the statuses may still be subscribed). */
	public boolean hasError() {
		return this.done;
	}

	@Override
	protected int timeoutMillis() {
		return 5000;
	}
	
	@Override
	protected void onPending(Packet packet) {
		// A pending result marks the packet cancelled and ends the request.
		packet.cancelled = true;
		this.finished = true;
	}
	
	@Override
	protected void onResponse(Packet packet) {
		this.finished = true;
	}
	
	@Override
	protected void onSendError(Packet packet) {
		this.done = true;
		logError("send error");
		super.onSendError(packet);
	}
	
	@Override
	protected void onReadError(Packet packet) {
		this.done = true;
		logError("read error");
		super.onReadError(packet);
	}
	
	private void logError(String message) {
		Logger.logWarning("Failed to unsubscribe from statuses (" + message + ")");
	}
}
