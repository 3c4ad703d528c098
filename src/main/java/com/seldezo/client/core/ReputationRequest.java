/*
 * Asks the server for one user's reputation and rank, overall and over six months, and optionally
 * for a chart. The constructor builds the JSON body once as UTF-8 and queues a single packet. The
 * overridden hooks then supply a transport, wrap the body as a signed or encrypted packet, and
 * parse the reply into the fields the getters return. Each failure path stores a readable reason
 * in errorMessage.
 */
package com.seldezo.client.core;

import app.codec.Verifier;
import app.contacts.ContactItem;
import app.transport.MessageBuilder;
import app.transport.ProtocolParser;
import app.transport.Transport;
import com.seldezo.platform.Strings;
import java.nio.charset.StandardCharsets;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A request for data about a user's reputation.
 */
public class ReputationRequest extends RequestLoop {
	/**
	 * Creates a new instance of ReputationRequest.
	 * @param client A client.
	 * @param user A user name.
	 * @param channel A channel name. Not required, pass null to ignore.
	 * @param chart Whether to return a received/transmitted chart.
	 */
	public ReputationRequest(ClientSession client, String user, String channel, boolean chart) {
		super(client);
		this.user = user;

		// Keys are fixed constants written unquoted, while the user and channel values go through
		// JSONObject.quote so that quotes inside them are escaped. With user "bob", no channel and
		// chart true, the body is
		// {"command":"rep","action":"rank","six_months":true,"users":["bob"],"chart":true}.
		StringBuilder sb = new StringBuilder();
		sb.append("{\"");
		sb.append(Literals.COMMAND);
		sb.append("\":\"");
		sb.append(Literals.REPUTATION);
		sb.append("\"");

		sb.append(",\"");
		sb.append(Literals.ACTION);
		sb.append("\":\"");
		sb.append(Literals.RANK);
		sb.append("\"");

		sb.append(",\"");
		sb.append(Literals.SIX_MONTHS);
		sb.append("\":true");

		// User and channel are left out entirely when Strings.isEmpty reports them empty.
		if (!Strings.isEmpty(user)) {
			sb.append(",\"");
			sb.append(Literals.USERS);
			sb.append("\":[");
			sb.append(JSONObject.quote(user));
			sb.append("]");
		}

		if (!Strings.isEmpty(channel)) {
			sb.append(",\"");
			sb.append(Literals.CHANNEL);
			sb.append("\":");
			sb.append(JSONObject.quote(channel));
		}

		if (chart) {
			sb.append(",\"");
			sb.append(Literals.CHART);
			sb.append("\":true");
		}

		sb.append("}");
		requestBody = sb.toString().getBytes(StandardCharsets.UTF_8);
		requests.add(new Packet());
	}

	private String user;
	private boolean hasUserData;
	private int reputation;
	private int rank;
	private int rep6m;
	private int rank6m;
	private String chart;

	@Override
	protected Transport createConnection(Packet packet) {
		return createParser(0);
	}

	@Override
	protected byte[] buildRequest(Packet packet) {
		if (packet != null) {
			Transport connection = packet.connection;
			if (connection != null) {
				// A secure server connection gets a signed packet. Otherwise the body is encrypted
				// with the server's public key; without that key no packet is built, and null is
				// returned with an error message.
				if (client.getServerSecurity().isSecure()) {
					return MessageBuilder.buildSignedPacket(false, requestBody, hostName,
						connection.getRemoteAddress(), connection.getRemotePort(), accountName, null, null, null, null, null, false);
				} else {
					Verifier publicKey = client.getServerSecurity().getPublicKey();
					if (publicKey != null) {
						return MessageBuilder.buildEncryptedPacket(false, requestBody, hostName,
							connection.getRemoteAddress(), connection.getRemotePort(), accountName, null, null, null, null, publicKey, false);
					}
					errorMessage = "can't encrypt data";
				}
			} else {
				errorMessage = "can't create connection";
			}
		} else {
			errorMessage = "can't create packet";
		}
		return null;
	}

	@Override
	protected void onResponse(Packet packet) {
		// finished is set on every reply; done and failed are set only for a wrong type, an error
		// field or an exception.
		finished = true;
		ProtocolParser response = packet.response;
		packet.failed = false;
		if (response == null || response.getType() != 0) {
			errorMessage = "unrecognized response";
			done = true;
			packet.failed = true;
			return;
		}
		try {
			JSONObject json = new JSONObject(response.getLength());
			String error = json.optString("error", "");
			if (!Strings.isEmpty(error)) {
				errorMessage = error;
				done = true;
				packet.failed = true;
			} else {
				JSONArray array = json.optJSONArray("data");
				if (array != null) {
					// Only the first entry whose "to" matches the requested user, ignoring case,
					// is read; both hasUserData and the break end the scan there.
					for (int i = 0; (i < array.length()) && !hasUserData; i++) {
						JSONObject data = array.optJSONObject(i);
						if ((data != null) && ContactItem.equalsIgnoreCase(user, data.optString("to"))) {
							Object repObj = data.opt(Literals.REPUTATION);
							if (repObj != null) {
								// A reputation sent as a decimal is truncated toward zero by the
								// int cast, so 12.7 becomes 12 and -3.9 becomes -3; other types go
								// through optInt with 0 as the default.
								if (repObj instanceof Double) {
									reputation = (int)((double)(Double)repObj);
								} else {
									reputation = data.optInt(Literals.REPUTATION, 0);
								}
							}
							rank = data.optInt(Literals.RANK, 0);

							Object rep6mObj = data.opt(Literals.REPUTATION_6M);
							if (rep6mObj != null) {
								if (rep6mObj instanceof Double) {
									rep6m = (int)((double)(Double)rep6mObj);
								} else {
									rep6m = data.optInt(Literals.REPUTATION_6M, 0);
								}
							}
							rank6m = data.optInt(Literals.RANK_6M, 0);

							Object chartObj = data.opt(Literals.CHART);
							if (chartObj instanceof String) {
								chart = (String)chartObj;
							}

							hasUserData = true;
							break;
						}
					} // for
				}

				// A well-formed reply without a matching entry records a message but leaves the
				// packet unfailed and done unset.
				if (!hasUserData) {
					errorMessage = "no user data";
				}
			}
		} catch (Throwable ex) {
			// Any exception, including a JSON parse error, becomes "message; class name" and marks
			// the packet failed.
			errorMessage = ex.getMessage() + "; " + ex.getClass().getName();
			done = true;
			packet.failed = true;
		}
	}

	@Override
	protected void onReadError(Packet packet) {
		errorMessage = "read error";
		done = true;
		super.onReadError(packet);
	}

	@Override
	protected void onSendError(Packet packet) {
		errorMessage = "send error";
		done = true;
		super.onSendError(packet);
	}

	@Override
	protected int timeoutMillis() {
		return 10000;
	}

	private String errorMessage;

	/**
	 * Returns true if reputation data found in the server's response.
	 */
	public boolean hasUser() {
		return hasUserData;
	}

	/**
	 * Returns server response or an error message or null.
	 */
	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * Returns reputation value.
	 */
	public int getReputation() {
		return reputation;
	}

	/**
	 * Returns rank value.
	 */
	public int getRank() {
		return rank;
	}

	/**
	 * Returns reputation value, 6 months.
	 */
	public int getRep6m() {
		return rep6m;
	}

	/**
	 * Returns rank value, 6 months.
	 */
	public int getRank6m() {
		return rank6m;
	}

	/**
	 * Returns received/transmitted chart (as JSON string).
	 */
	public String getChart() {
		return chart;
	}

	private byte[] requestBody;
	/**
	 * Field names shared by the request body and the parsed reply, so both sides use the same
	 * spelling.
	 */
	private static class Literals {
		public static final String REPUTATION = "rep";
		public static final String REPUTATION_6M = "rep6m";
		public static final String SIX_MONTHS = "six_months";
		public static final String RANK = "rank";
		public static final String RANK_6M = "rank6m";
		public static final String ACTION = "action";
		public static final String USERS = "users";
		public static final String CHANNEL = "channel";
		public static final String CHART = "chart";
		public static final String COMMAND = "command";
	}
}
