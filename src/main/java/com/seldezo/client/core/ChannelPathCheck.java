/*
 * Asks the server whether a channel path is available by sending one channel_check_path JSON
 * command over TCP through the request loop. The constructor queues a single packet aimed at the
 * active profile's server, reusing the secure flag and label of the session's current address.
 * buildRequest wraps the JSON according to the target's security. onResponse records either
 * availability or the server's error text, which isAvailable and hasInvalidPath then read.
 */
package com.seldezo.client.core;

import app.codec.Verifier;
import app.collections.StringUtils;
import app.transport.MessageBuilder;
import app.transport.ProtocolParser;
import app.transport.ServerAddress;
import app.transport.TcpTransport;
import app.transport.Transport;
import com.seldezo.client.core.AppLog;

import org.json.JSONObject;
import com.seldezo.platform.AppServices;

/**
 * Checks whether a channel path is available.
 */
public class ChannelPathCheck extends RequestLoop {
	private String path;
	
	public ChannelPathCheck(ClientSession session, String path) {
		super(session, SecondaryEndpoint.getDefault());
		this.path = path;
		ServerAddress address = session.getServerInfo().getAddress();
		// Without a current server address no packet is queued, and isAvailable keeps its default
		// false.
		if (address != null) {
			requests.add(new Packet(new ServerAddress(session.getActiveProfile().getServer(), address.isSecure(), address.getLabel())));
		}
	}
	
	@Override
	protected Transport createConnection(Packet target) {
		return new TcpTransport();
	}

	@Override
	protected byte[] buildRequest(Packet packet) {
		JSONObject obj = new JSONObject();
		byte[] result = null;
		try {
			obj.put("command", "channel_check_path");
			obj.put("path", path);
			result = StringUtils.toUtf8Bytes(obj.toString());
		} catch (Throwable e) {
			AppLog.logError("Failed generating profile path check json", "entry", "Failed generating profile path check json", e);
		}
		// A null packet returns null without logging, and a missing connection or JSON only logs
		// before returning null.
		if (packet != null) {
			if ((packet.connection != null) && (result != null)) {
				// Secure targets are encoded without a verifier, while other targets need the
				// server's public key; without one the method falls through to null.
				if (packet.target.isSecure()) {
					return MessageBuilder.encodeCommand(true, result, hostName,
							packet.connection.getSessionKey(),
							packet.connection.getSessionId(), accountName, null, "channel_check_path", 0, null, null, null);
				}
				Verifier ver = client.getServerInfo().getPublicKey();
				if (ver != null) {
					return MessageBuilder.encodeCommand(true, result, hostName,
							packet.connection.getSessionKey(),
							packet.connection.getSessionId(), accountName, null, "channel_check_path", 0, null, null, ver);
				}
			} else {
				AppLog.logError("Can't set profile data (can't create connection)", "entry", "Can't set profile data (can't create connection)", null);
			}
		}
		return null;
	}

	@Override
	protected void onResponse(Packet packet) {
		ProtocolParser response = packet.response;
		// Only a type-0 response is read; any other type leaves available, done and error
		// untouched.
		if ((response != null) && (response.getType() == 0)) {
			try {
				JSONObject jo = new JSONObject(response.getText());
				String err = jo.optString("error", "");
				// An empty error means the server answered the question, so only the availability
				// flag is stored and done is not set here.
				if (err.length() == 0) {
					available = jo.optBoolean("available");
				} else {
					// A server error is kept for hasInvalidPath, and both that case and unparsable
					// text set done.
					done = true;
					error = err;
				}
			} catch (Throwable ignore) {
				done = true;
			}
		}		
	}
	
	@Override
	protected int timeoutMillis() {
		return 10000;
	}

	private volatile boolean available;
	
	public boolean isAvailable() {
		return available;
	}
	
	private String error;
	
	/**
	 * True only when the server's error text was exactly "invalid path"; any other error, or none,
	 * gives false.
	 */
	public boolean hasInvalidPath() {
		return "invalid path".equals(error);
	}
}
