/*
 * Subscribes this client to a supernode's events and collects what the supernode returns.
 * buildRequest sends a "subscribe" JSON body with device, feature, timeout and location data.
 * onResponse checks the reply's type, error field, supernode name, fetched public key and, unless
 * the link is secure, its signature. It then stores the media key, timing, session flags, packet
 * size and returned locations for the getters. In stream mode the transport is an ErrorCodeRequest
 * over the held stream, and the TCP connection behind the first accepted reply is taken over as
 * that stream.
 */
package com.seldezo.client.core;

import app.codec.ByteTransform;
import app.codec.Verifier;
import app.collections.ItemList;
import app.collections.StringUtils;
import app.collections.Listenable;
import app.transport.Connection;
import app.transport.MessageBuilder;
import app.transport.ProtocolParser;
import app.transport.ServerAddress;
import app.transport.TcpTransport;
import app.transport.Transport;
import com.seldezo.platform.ObjectList;
import com.seldezo.platform.AesCodec;
import com.seldezo.platform.AppGlobals;
import com.seldezo.platform.Strings;
import java.nio.charset.StandardCharsets;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A request for subscribing to supernode's events.
 */
public class SnSubscribeRequest extends RequestLoop {
	/**
	 * Creates a new instance of a sn subscribe request.
	 * @param client A client.
	 * @param server A supernode's address.
	 * @param hostName A server's name.
	 * @param accountName An account name.
	 * @param locations A list of known locations.
	 */
	public SnSubscribeRequest(ClientSession client, ServerAddress server, String hostName, String accountName, ItemList locations) {
		// Targets one given supernode in stream mode; signature checks are skipped when that
		// address is secure, and a null server queues no packet at all.
		super(client);
		useStream = true;
		this.hostName = hostName;
		this.accountName = accountName;
		this.knownLocations = locations;
		this.server = server;
		// The device's own number ("pn"), as the telephony service reports it.
		phoneNumber = com.seldezo.platform.DeviceInfo.getPhoneNumber();
		if (this.server != null) {
			this.skipSignatureCheck = this.server.isSecure();
			Packet packet = new Packet();
			packet.target = this.server;
			requests.add(packet);
		}
	}

	/**
	 * Creates a new instance of a sn subscribe request.
	 * @param client A client.
	 * @param hostName A server's name.
	 * @param accountName An account name.
	 * @param locations A list of known locations.
	 */
	public SnSubscribeRequest(ClientSession client, String hostName, String accountName, ItemList locations) {
		// The packet carries no fixed target, and the signature-check choice comes from the
		// client's server security; stream mode stays off.
		super(client);
		this.hostName = hostName;
		this.accountName = accountName;
		this.knownLocations = locations;
		requests.add(new Packet());
		skipSignatureCheck = client.getServerSecurity().isSecure();
	}

	public SnSubscribeRequest(ClientSession client, String hostName, String accountName, ItemList locations, boolean enableOffline) {
		this(client, hostName, accountName, locations);
		// Overrides the default of true that the four-argument constructor keeps.
		this.enableOffline = enableOffline;
	}

	private ItemList knownLocations;

	/**
	 * Holds -1 while no error is known; reportError changes it to 10, and a valid returned
	 * location sets it back to -1.
	 */
	int errorCode = -1;
	private long timestampMs;
	private ServerAddress server;
	private long sf;
	private Verifier snPublicKey;
	private String snName;
	private ItemList locations;
	private ByteTransform mediaKey;
	private Connection stream;
	private boolean enableOffline = true;
	private TcpTransport connection;
	private int maxPacketSize;
	private boolean useStream;
	private int offlineDelayMs;
	private String phoneNumber;
	private boolean skipSignatureCheck;

	@Override
	protected Transport createConnection(Packet packet) {
		if (useStream) {
			// Keeping the transport in connection lets cancel disconnect it; stream is still null
			// on the first attempt.
			connection = new ErrorCodeRequest(this, stream);
			return connection;
		}

		return createParser(0);
	}

	@Override
	protected byte[] buildRequest(Packet packet) {
		if (packet != null) {
			Transport connection = packet.connection;
			if (connection != null) {
				ItemList locations = knownLocations;

				boolean connectPermitted = client.isPermissionGranted();
				// Without permission, the connect and read timeouts replace the login and write
				// ones. Both are sent in whole seconds by integer division, so 12500 ms becomes
				// 12.
				long loginTimeoutWithMargin = connectPermitted ? NetworkConfig.getLoginTimeoutWithMargin() : NetworkConfig.getConnectTimeoutWithMargin();
				long timeoutSeconds = loginTimeoutWithMargin / 1000;
				long writeTimeout = connectPermitted ? NetworkConfig.getWriteTimeoutWithMargin() : NetworkConfig.getReadTimeoutWithMargin();
				long writeTimeoutSeconds = writeTimeout / 1000;

				Listenable userList = ServiceLocator.getUserList();
				// always_on is true only when a user list is present and enabled and the alwaysOn
				// config value is set.
				boolean userListEnabled = userList != null && userList.isEnabled() && (Boolean)AppGlobals.getConfig().alwaysOn().getValue();
				String extraKey = userList != null ? userList.getTitle() : null;
				String extraData = userList != null ? userList.getSubtitle() : null;
				String extraTitle = userList != null ? userList.getDetail() : null;
				String extraRemote = userList != null ? userList.getKey() : null;

				String deviceId = client.getRemoteName();

				StringBuilder sb = new StringBuilder();

				// Gives 0 when the delivery setting is true and 0x200 otherwise; sent as "df".
				long deliveryEnabled = (Boolean)AppGlobals.getConfig().getDeliverySetting().getValue() ? 0 : 0x200;

				sb.append("{");
				sb.append(JSONObject.quote("command"));
				sb.append(":");
				sb.append(JSONObject.quote("subscribe"));
				sb.append(",");
				sb.append(JSONObject.quote("v"));
				sb.append(":");
				sb.append(LoginServerConnector.getProtocolVersion());
				sb.append(",");
				sb.append(JSONObject.quote("did"));
				sb.append(":");
				sb.append(JSONObject.quote(deviceId));
				sb.append(",");
				sb.append(JSONObject.quote("enable_offline"));
				sb.append(":");
				sb.append(enableOffline);
				sb.append(",");
				sb.append(JSONObject.quote("sf"));
				sb.append(":");
				// The requested session flags are always sent as 15; the value the supernode
				// grants is read back from the reply's "sf".
				sb.append(15L);
				sb.append(",");
				sb.append(JSONObject.quote("f"));
				sb.append(":");
				sb.append(client.getAccountManager().getFeatures());
				sb.append(",");
				sb.append(JSONObject.quote("df"));
				sb.append(":");
				sb.append(deliveryEnabled);
				sb.append(",");
				sb.append(JSONObject.quote("pn"));
				sb.append(":");
				sb.append(JSONObject.quote(phoneNumber));
				sb.append(",");
				sb.append(JSONObject.quote("location"));
				sb.append(":[");

				if (locations != null) {
					boolean first = true;
					for (int i = 0; i < locations.size(); i++) {
						ServerAddress address = (ServerAddress)locations.get(i);
						if (address != null) {
							int addressPriority = address.getPriority();
							// Addresses with priority 30, 40 or 15 are left out, and first keeps
							// commas only between entries. With priorities 10, 30 and 20, only the
							// first and third are sent, each as describe(false).
							if ((addressPriority == 30) || (addressPriority == 40) || (addressPriority == 15)) {
								continue;
							}
							if (!first) {
								sb.append(",");
							}
							sb.append(JSONObject.quote(address.describe(false)));
							first = false;
						}
					} // for
				}

				sb.append("],");
				sb.append(JSONObject.quote("timeout"));
				sb.append(":");
				sb.append(timeoutSeconds);
				sb.append(",");
				sb.append(JSONObject.quote("udp_timeout"));
				sb.append(":");
				sb.append(writeTimeoutSeconds);
				sb.append(",");
				sb.append(JSONObject.quote("connection_cookie"));
				sb.append(":");
				sb.append(JSONObject.quote(client.getAppName()));
				sb.append(",");
				sb.append(JSONObject.quote("always_on"));
				sb.append(":");
				sb.append(userListEnabled);
				sb.append(",");
				// This key-value pair takes both its name and its value from the user list, its
				// detail and its key; the title and subtitle pair follows only when enableOffline
				// is set.
				sb.append(JSONObject.quote(extraTitle));
				sb.append(":");
				sb.append(JSONObject.quote(extraRemote));

				if (enableOffline) {
					sb.append(",");
					sb.append(JSONObject.quote(extraKey));
					sb.append(":");
					sb.append(JSONObject.quote(extraData));
				}

				sb.append("}");

				byte[] body = sb.toString().getBytes(StandardCharsets.UTF_8);
				return MessageBuilder.buildSubscribePacket(false, body, hostName,
					connection.getRemoteAddress(), connection.getRemotePort(), true, accountName,
					null, null, null, null, null, null, false);
			}
			reportError("can't create connection");
		} else {
			reportError("can't create packet");
		}
		return null;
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
		// The packet's label, when present, is used as the failure reason instead of the generic
		// text.
		String errorCode = packet.label;
		if (errorCode == null) {
			errorCode = "can't connect";
		}
		reportError(errorCode);
	}

	@Override
	protected void onResponse(Packet packet) {
		ProtocolParser response = packet.response;
		if (response == null || response.getType() != 0) {
			reportError("unrecognized response");
			return;
		}

		String error = null;
		JSONObject payload = null;
		try {
			// A JSON parse failure is reported by exception class name, through the same error
			// path as a server error field.
			payload = new JSONObject(response.getLength());
			error = payload.optString("error", null);
		} catch (Throwable ex) {
			error = ex.getClass().getName();
		}

		if (error != null) {
			reportError(error);
			return;
		}
		
		snName = response.getUserName();

		if ((snName == null) || (snName.length() <= 0)) {
			reportError("empty sn");
		}

		String network = response.getNetwork();
		// The supernode's public key is fetched synchronously from the key server, using the
		// network and name from the reply, before the signature can be checked.
		GetPublicKeyRequest pkr = new GetPublicKeyRequest(client, hostName, network, snName, client.getSupernodes().getKeyServer(), true);
		pkr.run();
		snPublicKey = pkr.getPublicKey();
		if (snPublicKey == null) {
			reportError("can't get sn public key");
		}

		if (!skipSignatureCheck && !response.verify(snPublicKey)) {
			reportError("can't verify sn signature");
			return;
		}

		// A hex media key becomes an AesCodec; with no "mkey", the media key stays null.
		String mkeyHex = payload.optString("mkey");
		if (!Strings.isEmpty(mkeyHex)) {
			mediaKey = new AesCodec(StringUtils.hexToBytes(mkeyHex));
		}

		// "omd" and "timestamp" arrive in seconds and are stored in milliseconds, so omd 5 gives
		// 5000; "mps" defaults to 262144 when absent.
		offlineDelayMs = payload.optInt("omd") * 1000;
		timestampMs = payload.optLong("timestamp") * 1000;
		sf = payload.optLong("sf");
		maxPacketSize = payload.optInt("mps", 262144);

		JSONArray locationList = payload.optJSONArray("location");
		if (locationList != null) {
			for (int i = 0; i < locationList.length(); i++) {
				// Each entry is parsed into a ServerAddress and kept only if isValid. The first
				// valid one marks the loop finished and clears errorCode, and the list is created
				// only when it is first needed.
				ServerAddress address = new ServerAddress(locationList.optString(i, Literals.EMPTY));
				if (address.isValid()) {
					if (locations == null) {
						locations = new ObjectList();
					}
					finished = true;
					errorCode = -1;
					locations.add(address);
					// The reliable TCP connection is taken only while stream is still null, so
					// later valid locations keep the same stream.
					if (useStream && stream == null && packet.connection != null && packet.connection.isReliable()) {
						stream = ((TcpTransport)packet.connection).takeConnection();
					}
				}
			}
		}

		// No valid location at all means the subscription failed, even if every earlier check
		// passed.
		if (locations == null) {
			reportError("empty sn locations list");
			return;
		}
	}

	@Override
	protected void onReadError(Packet packet) {
		reportError("can't read");
		super.onReadError(packet);
	}

	@Override
	protected void onSendError(Packet packet) {
		reportError("can't send");
		super.onSendError(packet);
	}

	@Override
	protected int timeoutMillis() {
		// The request allows 5000 ms, that is 5 seconds.
		return 5000;
	}

	protected void reportError(String reason) {
		// The logged address is the server given to the first constructor, and null for the
		// others.
		Logger.logWarning("Failed to subscribe to sn at [" + server + "] (" + reason + ")");
		done = true;
		if (errorCode == -1) {
			errorCode = 10;
		}
	}

	/**
	 * Returns a list of supernode locations or null.
	 */
	public ItemList getLocations() {
		return locations;
	}

	/**
	 * Returns the media packet size or a default value.
	 */
	public int getMaxPacketSize() {
		return maxPacketSize;
	}

	/**
	 * Returns the media key or null.
	 */
	public ByteTransform getMediaKey() {
		return mediaKey;
	}

	/**
	 * Returns the delay for sending offline media or 0 if not specified.
	 */
	public int getOfflineDelay() {
		return offlineDelayMs;
	}

	/**
	 * Returns the initial time value or 0 if not specified.
	 */
	public long getTimestamp() {
		return timestampMs;
	}
	
	/**
	 * Returns an error code or -1 if no error.
	 */
	public int getErrorCode() {
		return errorCode;
	}
	
	/**
	 * Returns a bitset of session flags.
	 */
	public long getSessionFlags() {
		return sf;
	}
	
	/**
	 * Returns a supernode's public key or null.
	 */
	public Verifier getPublicKey() {
		return snPublicKey;
	}
	
	/**
	 * Returns a supernode's name or null.
	 */
	public String getSnName() {
		return snName;
	}

	/**
	 * Returns the connection taken over in stream mode, or null if none was taken.
	 */
	public Connection getStream() {
		return stream;
	}

	private static class Literals {
		public static final String EMPTY = "";
	}
}
