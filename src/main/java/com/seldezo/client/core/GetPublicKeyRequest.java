/*
 * Fetches a server's public key over a fresh TCP connection. The constructors queue at most one
 * packet, aimed at a supernode or a given address. buildRequest turns that packet into a
 * get_public_key command keyed by IP, by username or by nothing, and onResponse deserializes the
 * returned key into a verifier. The base request loop drives connect, send and read and calls back
 * into these hooks. Callers read the outcome through getPublicKey and getPublicKeyTimestamp, which
 * stay null and -1 unless a valid key arrived.
 */
package com.seldezo.client.core;

import app.codec.Verifier;
import app.collections.StringUtils;
import app.contacts.ContactItem;
import app.transport.MessageBuilder;
import app.transport.ProtocolParser;
import app.transport.ServerAddress;
import app.transport.TcpTransport;
import app.transport.Transport;
import app.util.text.builders.StringBuilders;

import com.seldezo.platform.Strings;

import org.json.JSONObject;
import com.seldezo.platform.AppServices;

public class GetPublicKeyRequest extends RequestLoop {
	/**
	 * Latest transport created for a packet, kept so cancel can disconnect an exchange that is
	 * still running.
	 */
	private TcpTransport connection;
	private Verifier key;
	private String username;
	private ServerAddress address;
	private boolean useSecondary;
	/**
	 * Stays -1 unless a valid key arrives, and also when the response has no clts field.
	 */
	private long publicKeyTimestamp = -1;

	private GetPublicKeyRequest(ClientSession client, String hostName, String accountName, String username, ServerAddress address, ServerAddress supernode, boolean resolveSenderIPs) {
		super(client);

		this.hostName = hostName;
		this.accountName = accountName;
		this.username = username;
		this.address = address;

		// With no supernode argument the session's current one is used; if neither exists no
		// packet is queued and the loop has nothing to send.
		ServerAddress currentSupernode = client.getSupernodes().getCurrent();
		if (supernode == null) {
			supernode = currentSupernode;
		}
		if (supernode != null) {
			Packet packet = new Packet();
			// Only when sender IPs are resolved does the target take the current supernode's
			// secure flag and label; otherwise it is a plain, unsecured address.
			if (resolveSenderIPs && currentSupernode != null) {
				packet.target = new ServerAddress(supernode, currentSupernode.isSecure(), currentSupernode.getLabel());
			}
			else {
				packet.target = new ServerAddress(supernode, false, null);
			}
			requests.add(packet);
		}
	}

	/**
	 * Creates a request to the given address; a non-empty label makes the connection secure.
	 */
	public static GetPublicKeyRequest create(ClientSession client, ServerAddress address, String label) {
		return new GetPublicKeyRequest(client, address, label);
	}

	/**
	 * This path assigns neither username nor address, so buildRequest sends the bare
	 * get_public_key command; hostName and accountName are not assigned here.
	 */
	private GetPublicKeyRequest(ClientSession client, ServerAddress address, String label) {
		super(client);

		Packet packet = new Packet();
		
		if (address != null) {
			if (!Strings.isEmpty(label)) {
				packet.target = new ServerAddress(address, true, label);
			}
			else {
				packet.target = new ServerAddress(address, false, null);
			}
			requests.add(packet);
		}
	}

	public GetPublicKeyRequest(ClientSession client, String username, boolean useLoginServer1x, ServerAddress supernode, boolean resolveSenderIP) {
		this(client, client.getUsername(), client.getAccountName(), username, null, supernode, resolveSenderIP);
		// buildRequest uses this flag only with a login-server protocol above 1 and a matching
		// current username.
		this.useSecondary = useLoginServer1x;
	}

	public GetPublicKeyRequest(ClientSession client, String hostName, String accountName, String username, ServerAddress supernode, boolean resolveSenderIP) {
		this(client, hostName, accountName, username, null, supernode, resolveSenderIP);
	}

	/**
	 * Queries by IP: username is null and sender IPs are always resolved.
	 */
	public GetPublicKeyRequest(ClientSession client, ServerAddress address, ServerAddress supernode) {
		this(client, client.getUsername(), client.getAccountName(), null, address, supernode, true);
	}

	@Override
	protected Transport createConnection(Packet packet) {
		connection = new TcpTransport();
		return connection;
	}

	@Override
	protected byte[] buildRequest(Packet packet) {
		if (packet == null) {
			return null;
		}
		String payload = "";
		Transport connection = packet.connection;
		if (connection == null) {
			return null;
		}

		// Address is checked before username, so the ip form is used whenever an address is
		// present.
		if (username == null && address == null) {
			payload = "{\"command\":\"get_public_key\"}";
		}
		else if (address != null) {
			payload = StringBuilders.start("{\"command\":\"get_public_key\",\"ip\":")
				.append(JSONObject.quote(address.getHost()))
				.append("}")
				.toString();
		}
		else {
			payload = StringBuilders.start("{\"command\":\"get_public_key\",\"username\":")
				.append(JSONObject.quote(username))
				.append("}")
				.toString();
		}

		byte[] content = StringUtils.toUtf8Bytes(payload);

		// Example: flag set, protocol version 2 and a username equal to the session's current one
		// ignoring case gives true; protocol version 1 gives false whatever the flag.
		boolean useSecondary = this.useSecondary &&
				LoginServerConnector.getProtocolVersion() > 1 &&
				ContactItem.equalsIgnoreCase(client.getCurrentUsername(), username);

		return MessageBuilder.buildPacket(true, content, hostName, connection.getLocalEndpoint(), connection.getRemoteEndpoint(),
			useSecondary, accountName, null, null, null, null, null,
			null, false);
	}

	@Override
	public void cancel() {
		super.cancel();
		TcpTransport c = connection;
		if (c != null) {
			c.disconnect();
		}
	}

	@Override
	protected void onConnectError(Packet packet) {
		Logger.logWarning(StringBuilders.start("Failed to connect to [").append(packet.target)
			.append("] to get a public key for ").append(getServerName()).toString());
	}

	@Override
	protected void onResponse(Packet packet) {
		ProtocolParser parser = packet.response;
		// A missing parser or a non-zero type skips parsing and leaves key null, yet the request
		// is still marked finished.
		if (parser != null && parser.getType() == 0) {
			try {
				String responseText = parser.getLength();
				JSONObject json = new JSONObject(responseText);
				String error = json.optString("error", 
					"");
				if (error.length() == 0) {
					String spk = json.getString("public_key");
					key = ServiceLocator.getSettings().createVerifier();
					key.deserialize(spk);
					// A key that fails validation is discarded, so getPublicKey returns null
					// rather than an invalid verifier.
					if (!key.isValid()) {
						Logger.logWarning("Failed to deserialize public key for " + getServerName()
							+ " (" + responseText + ")");
						key = null;
					}
					else {
						publicKeyTimestamp = json.optLong("clts", -1);
					}
				}
				else {
					Logger.logWarning("Failed to get public key for " + getServerName()
						+ " (" + error + ")");
				}
			}
			catch (Throwable t) {
				// Any failure, including a missing public_key field, clears the key instead of
				// keeping a partly built one.
				key = null;
				Logger.logError(StringBuilders.start("Failed to parse public key response for ")
					.append(getServerName()).toString(), t);
			}
		}

		finished = true;
	}

	@Override
	protected void onReadError(Packet packet) {
		done = true;
		Logger.logWarning(StringBuilders.start("Failed to read public key response for ")
			.append(getServerName()).toString());
		super.onReadError(packet);
	}

	@Override
	protected void onSendError(Packet packet) {
		done = true;
		Logger.logWarning(StringBuilders.start("Failed to send public key request for ")
			.append(getServerName()).toString());
		super.onSendError(packet);
	}

	protected String getServerName() {
		// A null or empty host name falls back to a generic label used only in log text.
		return (hostName == null || hostName.length() == 0) ? "the login server" : hostName;
	}

	public Verifier getPublicKey() {
		return key;
	}

	public long getPublicKeyTimestamp() {
		return publicKeyTimestamp;
	}

	@Override
	protected int timeoutMillis() {
		return 20000;
	}
}
