/*
 * Publishes the user's own status with a status_update command sent through the request loop to
 * the session's server. The JSON body holds the status word and message, the signing public key,
 * restriction flags, language, device id, profile timestamps, platform, protocol version, feature
 * flags and the supported audio codecs. Unencrypted servers get a signed packet without a server
 * key; otherwise the server's public key is required. Any reply error, parse failure, send error
 * or read error stops the loop with an error text.
 */
package com.seldezo.client.core;

import app.audio.jitter.AudioSessionProvider;
import app.codec.Verifier;
import app.collections.StringUtils;
import app.helpers.Outlined;
import app.picture.cache.Contact;
import app.transport.MessageBuilder;
import app.transport.ProtocolParser;
import app.transport.Transport;
import com.seldezo.client.core.messages.MessageEnvironment;
import com.seldezo.client.core.um.restriction.CommandRestrictions;
import com.seldezo.client.core.um.restriction.RestrictionStatus;
import com.seldezo.platform.AppGlobals;
import com.seldezo.platform.MediaUtils;

import java.util.List;

import org.json.JSONObject;

// Sets my own status
public class StatusUpdateRequest extends RequestLoop {
	/**
	 * Initializes the instance.
	 */
	public StatusUpdateRequest(ClientSession client, int status, String message, MessageEnvironment restrictions) {
		super(client);
		statusCode = status;
		statusMessage = message;
		userStatuses = restrictions;

		// Profile timestamps are captured once here, so later profile changes don't alter this
		// request.
		Contact contact = client.getAccount().getCredentials();
		if (contact != null) {
			profileTs = contact.getTimestamp();
			timeInfo = contact.getEffectiveTimestamp();
		}

		Packet packet = new Packet();
		packet.target = null;
		requests.add(packet);
	}

	private int statusCode;

	private void setError(String errorText) {
		this.errorText = errorText;
		finished = true;
	}

	@Override
	protected Transport createConnection(Packet item) {
		return createParser(0);
	}

	@Override
	protected byte[] buildRequest(Packet requestData) {
		if (requestData == null)
			return null;
		Transport connection = requestData.connection;
		if (connection == null)
			return null;
		// Both branches put the public part of the signing key in the body. Only the encrypted
		// branch needs the server key, and without it nothing is built.
		if (client.getServerInfo().isUnencrypted()) {
			return MessageBuilder.buildSignedPacket(false, buildStatusJson(statusCode, statusMessage, ClientSession.getSigningKey().getVerifier().getPublicKey()), hostName, connection.getConnectionId(), connection.getConnectionKey(), accountName, null, null, null, null, null, false);
		}
		Verifier signature = client.getServerInfo().getPublicKey();
		if (signature != null)
			return MessageBuilder.buildPacket(false, buildStatusJson(statusCode, statusMessage, ClientSession.getSigningKey().getVerifier().getPublicKey()), hostName, connection.getConnectionId(), connection.getConnectionKey(), accountName, null, null, null, null, signature, false);
		return null;
	}

	@Override
	protected int timeoutMillis() {
		// Users with many contacts get a longer timeout
		int timeout = 5000;
		if (client.isActive()) {
			int extended = 50 * client.getContactStore().getContactCount();
			if (extended > timeout) {
				Logger.logInfo("Extending status update timeout to " + extended + " ms");
				timeout = extended;
			}
		}
		return timeout;
	}

	@Override
	protected void onResponse(Packet netDest) {
		ProtocolParser response = netDest.response;
		if ((response == null) || (response.getErrorCode() != 0)) {
			errorText = "unknown response";
			finished = true;
			return;
		}
		try {
			JSONObject json = new JSONObject(response.getText());
			String err = json.optString("error", "");
			// An empty error field means success and sets done; any other value is stored as the
			// error text.
			if (err.length() == 0)
				done = true;
			else {
				errorText = err;
				finished = true;
			}
		}
		catch (Throwable ex) {
			// A parse failure stores the described exception as the error text and finishes the
			// loop.
			setError(Outlined.describeError(ex, new StringBuilder(), "; "));
		}
	}

	@Override
	protected void onReadError(Packet packet) {
		setError("read error, " + packet.label);
		super.onReadError(packet);
	}

	private String errorText;

	public String getErrorText() {
		return errorText;
	}

	private long profileTs;

	private long timeInfo;

	public long getProfileTs() {
		return profileTs;
	}

	@Override
	protected void onPending(Packet packet) {
		// A pending packet counts as completion, without waiting for a reply.
		done = true;
	}

	@Override
	protected void onSendError(Packet packet) {
		setError("send error, " + packet.label);
		super.onSendError(packet);
	}

	private byte[] buildStatusJson(int statusCode, String message, String publicKey) {
		StringBuilder sb = new StringBuilder();
		sb.append("{\"");
		sb.append("command");
		sb.append("\":\"");
		sb.append("status_update");
		sb.append("\"");
		sb.append(",\"");
		sb.append("status_message");
		sb.append("\":");
		sb.append(JSONObject.quote(ValueKey.normalize(message)));
		// The public key field is left out when the key is null or empty.
		if (publicKey != null && publicKey.length() > 0) {
			sb.append(",\"");
			sb.append("public_key");
			sb.append("\":\"");
			sb.append(publicKey);
			sb.append("\"");
		}
		sb.append(",\"");
		sb.append("status");
		sb.append("\":\"");
		// Codes 0, 1, 3, 4 and 5 map to their words; 2 and any other code are sent as online.
		sb.append(statusCode == 0 ? "offline"
				: statusCode == 1 ? "standby"
				: statusCode == 3 ? "busy"
				: statusCode == 4 ? "away"
				: statusCode == 5 ? "headphones"
				: "online");
		sb.append("\"");
		
		MessageEnvironment r = this.userStatuses;
		if (r != null) {
			// Each restriction adds its own server key, with its active value written as a string.
			for (CommandRestrictions status : (List<CommandRestrictions>) r.getMessageList()) {
				RestrictionStatus restrictionStatus = status.getStatus();
				sb.append(",\"");
				sb.append(restrictionStatus.getServerKey());
				sb.append("\":\"");
				sb.append(restrictionStatus.getActive());
				sb.append("\"");
			}
		}
		
		sb.append(",\"");
		sb.append("cr");
		sb.append("\":");
		// The session's status code is sent as a bare number under cr.
		sb.append(client.getStatusCode());

		String language = client.getLanguage();
		if (!MediaUtils.isEmpty(language)) {
			sb.append(",\"");
			sb.append("language");
			sb.append("\":\"");
			sb.append(language);
			sb.append("\"");
		}

		// Device ID.
		sb.append(",\"");
		sb.append("did");
		sb.append("\":\"");
		sb.append(client.getDeviceId());
		sb.append("\"");

		// Profile timestamps of 0 or 1 are left out; the time info is sent only when it is
		// positive.
		if (profileTs > 1) {
			sb.append(",\"");
			sb.append("profile_ts");
			sb.append("\":");
			sb.append(profileTs);
		}

		if (timeInfo > 0) {
			sb.append(",\"");
			sb.append("ti");
			sb.append("\":");
			sb.append(timeInfo);
		}

		// Platform info
		sb.append(",\"");
		sb.append("platform");
		sb.append("\":[");
		// The platform array holds the client name and the client version, each only when
		// non-empty, with a comma only when both are present.
		if ((MessageBuilder.clientName != null) && (MessageBuilder.clientName.length() > 0)) {
			sb.append("\"");
			sb.append(MessageBuilder.clientName);
			sb.append("\"");
		}
		if ((MessageBuilder.clientVersion != null) && (MessageBuilder.clientVersion.length() > 0)) {
			if ((MessageBuilder.clientName != null) && (MessageBuilder.clientName.length() > 0)) {
				sb.append(",");
			}
			sb.append("\"");
			sb.append(MessageBuilder.clientVersion);
			sb.append("\"");
		}
		sb.append("]");

		// Protocol version
		sb.append(",\"");
		sb.append("v");
		sb.append("\":");
		sb.append(LoginServerConnector.getProtocolVersion());

		sb.append(",\"");
		sb.append("f");
		sb.append("\":");
		sb.append(client.getAccountManager().getFeatureFlags());

		long flags = 0;
		// Bit 512 of df is set when the df setting is off; otherwise df is 0.
		if (!((Boolean) AppGlobals.getConfig().getDfSetting().getValue()).booleanValue()) {
			flags |= 512L;
		}
		sb.append(",\"");
		sb.append("df");
		sb.append("\":");
		sb.append(flags);

		sb.append(",\"");
		sb.append("images");
		sb.append("\":");
		sb.append(AppGlobals.getConfig().allowImageMessage().getValue());
		
		// Audio codecs
		sb.append(",\"");
		sb.append("codec");
		sb.append("\":[");
		AudioSessionProvider dct = ServiceLocator.getStore();
		int mask = dct.getActiveCount();
		int count = 0;
		// Walks all 32 bits of the mask: shifting 1 left past bit 31 gives 0 and ends the loop.
		// Each set bit with a non-empty session name adds a quoted codec name.
		for (int i = 1; i != 0; i <<= 1) {
			if ((mask & i) != 0) {
				String name = dct.getSessionName(i);
				if ((name != null) && (name.length() > 0)) {
					if (count > 0) {
						sb.append(",");
					}
					sb.append("\"");
					sb.append(name);
					sb.append("\"");
					count++;
				}
			}
		}
		sb.append("]");
		
		sb.append("}");

		return StringUtils.toUtf8Bytes(sb.toString());
	}

	private MessageEnvironment userStatuses;

	private String statusMessage;

}
