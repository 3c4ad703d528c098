/*
 * Sends one set_channel_alert request for a channel and level and records whether the server
 * accepted it. The constructor queues a single packet. The overrides connect with createParser(0),
 * build the signed or encrypted body, and route every failure through setError. As a result,
 * alertError holds the first reason and isAlertSet reports success.
 */
package com.seldezo.client.core;

import app.contacts.Channel;
import app.codec.Verifier;
import app.collections.StringUtils;
import app.transport.MessageBuilder;
import app.transport.ProtocolParser;
import app.transport.Transport;
import com.seldezo.platform.MediaUtils;

import org.json.JSONObject;

public class SetAlertLevelTask extends RequestLoop {

	public SetAlertLevelTask(ClientSession owner, Channel channel, int level) {
		super(owner);
		this.channel = channel;
		this.level = level;
		requests.add(new Packet());
	}
	
	private Channel channel;
	
	private int level;
	
	private String alertError;
	
	private boolean alertSet;

	@Override
	protected int timeoutMillis() {
		return 5 * 1000;
	}

	/**
	 * Keeps and logs only the first failure, and later reasons are ignored.
	 */
	private void setError(String reason) {
		if (alertError == null) {
			alertError = reason;
			ClientLog.logWarning("Failed to set " + channel + " alert level to " + level + " (" + reason + ")");
		}
	}
	
	@Override
	protected Transport createConnection(Packet packet) {
		return createParser(0);
	}

	private byte[] buildPayload() {
		StringBuilder sb = new StringBuilder();
		sb.append("{\"");
		sb.append("command");
		sb.append("\":\"");
		sb.append("set_channel_alert");
		sb.append("\",\"");
		sb.append("name");
		sb.append("\":");
		// For channel raw name news and level 2 the body is
		// {"command":"set_channel_alert","name":"news","level":2}.
		sb.append(JSONObject.quote(channel.getRawName()));
		sb.append(",\"");
		sb.append("level");
		sb.append("\":");
		sb.append(Integer.toString(level));
		sb.append("}");
		String json = sb.toString();
		return StringUtils.toUtf8Bytes(json);
	}
	
	@Override
	protected byte[] buildRequest(Packet packet) {
		byte[] result = null;
		if (packet != null) {
			Transport connection = packet.connection;
			if (connection != null) {
				// With encryption disabled the body is signed instead. Otherwise the server key is
				// required, and without it an error is recorded and no request is built.
				if (client.getEncryptionConfig().isDisabled())
					result = MessageBuilder.buildSignedPacket(false, buildPayload(), hostName, connection.getVersion(), connection.getSequence(), accountName, null, null, null, null, null, false);
				else {
					Verifier verifier = client.getEncryptionConfig().getServerKey();
					if (verifier != null)
						result = MessageBuilder.buildPacket(false, buildPayload(), hostName, connection.getVersion(), connection.getSequence(), accountName, null, null, null, null, verifier, false);
					else
						setError("can't encrypt data");
				}
			}
			else {
				setError("can't create connection");
			}
		}
		else {
			setError("can't create packet");
		}
		return result;
	}

	@Override
	protected void onResponse(Packet packet) {
		ProtocolParser pp = packet.response;
		// A missing reply, or one that is not type 0, counts as invalid. A parsed reply succeeds
		// only when its error field is empty or absent.
		if (pp == null || pp.getType() != 0) {
			setError("invalid response");
		}
		else {
			try {
				JSONObject obj = new JSONObject(pp.getLength());
				String error = obj.optString("error", "");
				if (!MediaUtils.isEmpty(error)) {
					setError(error);
				}
				else {
					alertSet = true;
					ClientLog.logInfo("Set " + channel + " alerts level to " + level);
				}
			}
			catch (Throwable ex) {
				setError("invalid json");
			}
		}		
	}

	@Override
	protected void onReadError(Packet packet) {
		setError("read error");
		super.onReadError(packet);
	}

	@Override
	protected void onSendError(Packet packet) {
		setError("send error");
		super.onSendError(packet);
	}

	public boolean isAlertSet() {
		return alertSet;
	}
	
}
