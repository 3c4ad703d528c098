/*
 * Asks the server whether a username is free by sending one check_user command through the
 * session's parser transport, plain or encrypted according to the server info. Results are posted
 * to the client as events rather than returned. Read, send and connect failures each log a reason
 * and post the generic failure event.
 */
package com.seldezo.client.core;

import app.codec.Verifier;
import app.collections.StringUtils;
import app.transport.MessageBuilder;
import app.transport.ProtocolParser;
import app.transport.Transport;
import com.seldezo.client.core.AppLog;
import com.seldezo.platform.MediaUtils;

import org.json.JSONObject;
import com.seldezo.client.core.events.ErrorEvent;
import com.seldezo.client.core.events.Event;
import com.seldezo.platform.AppServices;

public class UsernameCheckRequest extends RequestLoop {
	private String username;
	
	public UsernameCheckRequest(ClientSession session, String username) {
		super(session);
		this.username = username;
		requests.add(new Packet());
	}

	/**
	 * Static and rebuilt on each call, with the name escaped by JSONObject.quote. For example, ab
	 * gives {"command":"check_user","username":"ab"}.
	 */
	static byte[] buildPacket(String username) {
		String data = new StringBuilder()
		.append("{")
		.append("\"")
		.append("command")
		.append("\":\"")
		.append("check_user")
		.append("\",\"")
		.append("username")
		.append("\":")
		.append(JSONObject.quote(username))
		.append("}")
		.toString();
		return StringUtils.toUtf8Bytes(data);		
	}

	@Override
	protected Transport createConnection(Packet target) {
		return createParser(0);
	}

	@Override
	protected byte[] buildRequest(Packet packet) {
		if (packet != null) {
			if (packet.connection != null) {
				// Unencrypted servers get encodePlain and others need a verifier. Each failure
				// here only logs and returns null, posting no event.
				if (client.getServerInfo().isUnencrypted()) {
					return MessageBuilder.encodePlain(false, buildPacket(username), hostName,
						packet.connection.getSessionKey(), packet.connection.getSessionId(),
						accountName, null, null, null, null, null, false);
				}
				Verifier ver = client.getServerInfo().getVerifier();
				if (ver != null) {
					return MessageBuilder.encode(false, buildPacket(username), hostName,
						packet.connection.getSessionKey(), packet.connection.getSessionId(),
						accountName, null, null, null, null, ver, false);
				}
				logFailure("can't encrypt data");
				return null;
			}
			logFailure("can't create connection");
			return null;
		}
		logFailure("can't create packet");
		return null;
	}

	/**
	 * Any response, including an error or unparsable text, finishes the check: no error means the
	 * name is free (event 19), the server's code 3 that it is taken (20), anything else fails (80).
	 */
	@Override
	protected void onResponse(Packet packet) {
		ProtocolParser response = packet.response;
		if ((response == null) || (response.getType() != 0)) {
			logFailure("unrecognized response");
			reportFailure();
		} else {
			try {
				JSONObject jo = new JSONObject(response.getText());
				String err = jo.optString("error", "");
				if (!MediaUtils.isEmpty(err)) {
					logFailure(err);
					// A code of 3 posts event 20. Any other error posts event 80 with the server
					// code, 6 when the response has none, and the error text as both strings.
					client.postEvent(jo.optInt("code") == 3 ? new Event(20) : new ErrorEvent(80, jo.optInt("code", 6), err, err));
				} else {
					client.postEvent(new Event(19));
				}
			} catch (Throwable e) {
				logFailure(AppLog.describe(e, new StringBuilder(), "; "));
				reportFailure();
			}					
		}
		// finished is set on every response path, success or failure.
		finished = true;
	}
	
	@Override
	protected void onReadError(Packet target) {
		// Unlike onSendError, this handler does not call the base read-error handling after
		// reporting.
		done = true;
		logFailure("read error");
		reportFailure();
	}
	
	@Override
	protected void onSendError(Packet packet) {
		done = true;
		logFailure("send error");
		reportFailure();
		super.onSendError(packet);
	}

	@Override
	protected void onConnectError(Packet packet) {
		// Logs and posts the failure event without setting done or finished.
		logFailure("can't connect");
		reportFailure();
	}

	/** The check could not be made: event 80 with code 6 and no server text. */
	private void reportFailure() {
		client.postEvent(new ErrorEvent(80, 6, "", ""));
	}

	private void logFailure(String reason) {
		Logger.logWarning("Failed to perform user check (" + reason + ")");
	}
	
	@Override
	protected int timeoutMillis() {
		return 5000;
	}
}
