/*
 * Reports one GPS fix to the server as an update_location command, sent over a single packet whose
 * connection comes from createParser. buildRequest serializes the fix, the transport's average
 * delay and a platform code into JSON. It then wraps the JSON as a signed packet on unencrypted
 * servers, or as a packet built with the server's public key otherwise. Every failure funnels
 * through setError: building, connecting, sending, reading, or an error field in the reply.
 * setError ends the loop and keeps only the first message for getErrorMessage.
 */
package com.seldezo.client.core;

import app.codec.Verifier;
import app.collections.StringUtils;
import app.transport.MessageBuilder;
import app.transport.ProtocolParser;
import app.transport.Transport;
import app.util.text.builders.StringBuilders;

import com.seldezo.platform.gps.GpsFix;

import org.json.JSONObject;
import com.seldezo.platform.AppServices;

public class LocationUpdateRequest extends RequestLoop {
	private GpsFix location;
	private String errorMessage;
	
	public LocationUpdateRequest(ClientSession client, GpsFix location) {
		super(client);
		this.location = location;
		// Only one packet is queued, with no explicit target.
		requests.add(new Packet());
	}

	/**
	 * First error wins: later calls still set done but leave the stored message unchanged.
	 */
	private void setError(String message) {
		done = true;
		if (errorMessage == null) {
			errorMessage = message;
		}
	}

	@Override
	protected Transport createConnection(Packet packet) {
		return createParser(0);
	}

	@Override
	protected byte[] buildRequest(Packet packet) {
		byte[] payload = null;
		try {
			JSONObject root = new JSONObject();
			root.put("command", "update_location");

			JSONObject coords = new JSONObject();
			coords.put("latitude", location.getLatitude());
			coords.put("longitude", location.getLongitude());
			coords.put("accuracy", location.getAccuracy());
			coords.put("altitude", location.getAltitude());
			coords.put("speed", location.getSpeed());
			coords.put("heading", location.getBearing());
			coords.put("chargingStatus", location.getMode());
			coords.put("batteryLevel", location.getBatteryLevel());
			coords.put("signalStrength", location.getSignalDbm());
			coords.put("createTime", location.getTimeSeconds());
			coords.put("rtt", client.getTransport().getAverageDelay());
			coords.put("options", location.getOptions());
			coords.put("platform", 2);
			root.put("location", coords);

			payload = StringUtils.toUtf8Bytes(root.toString());
		}
		catch (Throwable ex) {
			// No return here: payload stays null, so the connection check below also calls
			// setError, yet the reported message stays json gen error.
			setError("json gen error");
		}

		if (packet == null) {
			setError("no context");
			return null;
		}

		Transport connection = packet.connection;
		if ((payload == null) || (connection == null)) {
			setError("no conn");
			return null;
		}

		// Unencrypted servers need no key; otherwise a missing server public key aborts the packet
		// with no key.
		if (client.getServerInfo().isUnencrypted()) {
			return MessageBuilder.buildSignedPacket(false, payload,
				hostName, connection.getLocalEndpoint(), connection.getRemoteEndpoint(),
				accountName, null, null, null, null, null, false);
		}
		else {
			Verifier key = client.getServerInfo().getPublicKey();
			if (key == null) {
				setError("no key");
				return null;
			}
			return MessageBuilder.buildPacket(false, payload,
				hostName, connection.getLocalEndpoint(), connection.getRemoteEndpoint(),
				accountName, null, null, null, null, key, false);
		}
	}

	@Override
	protected void onConnectError(Packet packet) {
		setError("can't connect");
	}

	@Override
	protected void onResponse(Packet packet) {
		ProtocolParser parser = packet.response;
		// A missing parser or a non-zero type counts as an error before any parsing.
		if (parser == null || parser.getType() != 0) {
			setError("bad response");
			return;
		}

		try {
			String responseText = parser.getLength();
			JSONObject json = new JSONObject(responseText);
			String error = json.optString("error", "");
			if (error.length() != 0) {
				setError(error);
			}
		}
		catch (Throwable ex) {
			// The exception's description, joined with "; ", becomes the message.
			setError(StringBuilders.describe(ex, new StringBuilder(), "; "));
		}
	}

	@Override
	protected void onReadError(Packet packet) {
		// The base handler runs before the error is recorded here.
		super.onReadError(packet);
		setError("read error");
	}

	@Override
	protected void onSendError(Packet packet) {
		super.onSendError(packet);
		setError("send error");
	}

	@Override
	protected int timeoutMillis() {
		return 5000;
	}

	/**
	 * Null when every step succeeded.
	 */
	public String getErrorMessage() {	
		return errorMessage;
	}
}
