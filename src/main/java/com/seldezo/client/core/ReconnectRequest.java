/*
 * Re-establishes a session by sending one reconnect JSON command over TCP to the call state's
 * address. The command carries the app name as the connection cookie and an optional lcid. On an
 * accepted response whose status is success, it records the client and server timestamps, marks
 * the loop finished and keeps the TCP connection, which getSession then returns. Any other
 * response, and any send or read error, sets done instead, so getSession stays null.
 */
package com.seldezo.client.core;

import app.codec.Verifier;
import app.collections.StringUtils;
import app.transport.Connection;
import app.transport.MessageBuilder;
import app.transport.ProtocolParser;
import app.transport.TcpTransport;
import app.transport.Transport;
import com.seldezo.client.core.AppLog;

import org.json.JSONObject;
import com.seldezo.platform.AppServices;

/**
 * Reconnects to the SN.
 */
public class ReconnectRequest extends RequestLoop {
	public ReconnectRequest(ClientSession client, String hostName, String accountName, String lcid) {
		super(client);
		this.hostName = hostName;
		this.accountName = accountName;
		this.lcid = lcid;
		Packet packet = new Packet();
		packet.target = client.getCallState().getAddress();
		requests.add(packet);
	}
	
	private void logFailure(String reason) {
		Logger.logWarning("Failed to reconnect to sn (" + reason + ")"); 
	}

	/**
	 * Optional; when null the lcid key is left out of the request.
	 */
	private String lcid;
	
	private byte[] buildPacket() { 
		StringBuilder b = new StringBuilder();
			
		// With lcid "x" the text is {"command":"reconnect","connection_cookie":"<app
		// name>","lcid":"x"}, and without lcid the last key is dropped.
		b.append("{")
			.append("\"").append("command").append("\":").append("\"").append("reconnect").append("\"")
			.append(",\"").append("connection_cookie").append("\":").append("\"").append(client.getAppName()).append("\"");
			
			if (lcid != null) {
				b.append(",\"").append("lcid").append("\":").append(JSONObject.quote(lcid));
			}
			
		return StringUtils.toUtf8Bytes(b.append("}").toString());
	}

	@Override
	protected Transport createConnection(Packet packet) {
		return new TcpTransport();
	}

	@Override
	protected byte[] buildRequest(Packet packet) {
		// Secure targets are encoded without a verifier, and other targets need the server's
		// verifier. Each missing piece logs its own reason and returns null.
		if (packet != null) {
			if (packet.connection != null) {
				if (packet.target.isSecure()) {
					return MessageBuilder.encode(false, buildPacket(), hostName,
						packet.connection.getSessionKey(), packet.connection.getSessionId(),
						accountName, null, null, null, null, null, false);
				}
				Verifier ver = client.getServerInfo().getVerifier();
				if (ver != null) {
					return MessageBuilder.encode(false, buildPacket(), hostName,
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

	@Override
	protected void onResponse(Packet packet) {
		ProtocolParser response = packet.response;
		if ((response != null) && (response.getType() == 0)) {
			Verifier ver = client.getServerInfo().getVerifier();
			// Only non-secure targets must pass signature verification; a failed check logs and
			// leaves finished false.
			if (!packet.target.isSecure() && !response.verify(ver)) {
				AppLog.logError("Reconnect error: Cannot verify sn signature", "entry", "Reconnect error: Cannot verify sn signature", null);
			} else {
				try {
					JSONObject result = new JSONObject(response.getText());
					String status = result.optString("status", "");
					TcpTransport connection = (TcpTransport)packet.connection;
					if ((connection != null) && (status.equalsIgnoreCase("success"))) {
						// -1 is kept when the server omits clts or cts.
						clientTimestamp = result.optLong("clts", -1);
						serverTimestamp = result.optLong("cts", -1);
						finished = true;
						// takeConnection hands the transport's connection to this request as the
						// reconnected session.
						session = connection.takeConnection();
					}
				} catch (Throwable ignore) {					
				}	
			}
		}
		// Every path that did not reach success sets done, while a success leaves done alone and
		// relies on finished.
		if (!finished) {
			done = true;
		}
	}
	
	@Override
	protected void onReadError(Packet packet) {
		// Marks the loop done before the base read-error handling runs.
		done = true;
		super.onReadError(packet);
	}
	
	private long clientTimestamp = -1;
	private long serverTimestamp = -1;

	public long getServerTimestamp() {
		return serverTimestamp;
	}

	public long getClientTimestamp() {
		return clientTimestamp;
	}

	public Connection getSession() {
		return session;
	}

	private Connection session = null;
	
	@Override
	protected void onSendError(Packet packet) {
		// Marks the loop done before the base send-error handling runs, as for read errors.
		done = true;
		super.onSendError(packet);
	}
	
	@Override
	protected int timeoutMillis() {
		return 5000;
	}
}
