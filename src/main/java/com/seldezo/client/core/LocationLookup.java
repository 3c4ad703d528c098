package com.seldezo.client.core;

import app.collections.ItemList;
import app.collections.StringUtils;
import app.contacts.ContactItem;
import app.transport.MessageBuilder;
import app.transport.ProtocolParser;
import app.transport.ServerAddress;
import app.transport.TcpTransport;
import app.transport.Transport;

import com.seldezo.platform.ObjectList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocationLookup extends RequestLoop {

	public LocationLookup(ClientSession owner, String user, boolean channel, ServerAddress priorityServer) {
		super(owner);
		this.query = user;
		this.byChannel = channel;
		this.requests.add(new Packet(priorityServer));
	}

	private boolean byChannel;
	
	private TcpTransport connection;
	
	private ItemList locations;

	private String query;

	private String error;
	
	/**
	 * Only the first error is kept. Later failures do not overwrite it.
	 */
	private void setError(String value) {
		if (this.error == null) {
			this.error = value;
		}
	}

	/**
	 * Создает сокет.
	 * @param packet
	 * Не используется.
	 * @return Сокет.
	 */
	@Override
	protected Transport createConnection(Packet packet) {
		connection = new TcpTransport();
		return connection;
	}

	@Override
	protected byte[] buildRequest(Packet packet) {
		byte[] result = null;
		if ((packet != null) && (packet.connection != null)) {
			Transport connection = packet.connection;
			String query = this.query;
			boolean byChannel = this.byChannel;
			byte[] data = null;
			// A null or empty query leaves data null, and buildCommand is still called with it.
			if ((query != null) && (query.length() > 0)) {
				if (byChannel) {
					StringBuilder b = new StringBuilder();
					b.append("{\"");
					b.append("command");
					b.append("\":\"");
					b.append("find_channel");
					b.append("\",\"");
					b.append("name").append("\":");
					b.append(JSONObject.quote(query));
					b.append("}");
					data = StringUtils.toUtf8Bytes(b.toString());
				} else {
					StringBuilder b = new StringBuilder();
					// A user lookup sends find_node with the username and "find_channel":false.
					b.append("{\"command\":\"find_node\",\"");
					b.append("username").append("\":");
					b.append(JSONObject.quote(query));
					b.append(",\"");
					b.append("find_channel");
					b.append("\":false}");
					data = StringUtils.toUtf8Bytes(b.toString());
				}
			}
			result = MessageBuilder.buildCommand(false, data, this.hostName,
					connection.getLocalInfo(), connection.getRemoteInfo(), true, this.accountName,
					null, null, null, null, null, null, false);
		}
		return result;
	}

	@Override
	protected int timeoutMillis() {
		return 20000;
	}

	@Override
	protected void onConnectError(Packet packet) {
		// The packet's label is preferred over the generic text.
		String message = (packet.label != null) ? packet.label : "failed to connect";
		if (this.error == null) {
			this.error = message;
		}
	}

	@Override
	protected void onResponse(Packet packet) {
		ProtocolParser response = packet.response;
		// Only responses of type 0 are parsed. finished is set in every case.
		if ((response != null) && (response.getType() == 0)) {
			try {
				String text = response.getLength();
				JSONObject msg = new JSONObject(text);
				String err = msg.optString("error", "");
				if (err.length() == 0) {
					// A missing location array throws and is recorded as an exception message.
					// Entries that are not valid addresses are skipped.
					JSONArray ar = msg.getJSONArray("location");
					for (int i = 0; i < ar.length(); i++) {
						String str = ar.optString(i, "");
						ServerAddress entry = new ServerAddress(str);
						if (entry.isValid()) {
							if (this.locations == null) {
								this.locations = new ObjectList();
							}
							this.locations.add(entry);
						}
					}
					// If no entry was valid, locations stays null and this error is set.
					if ((this.locations == null) && (this.error == null)) {
						this.error = "empty locations list";
					}
				} else if (!ContactItem.equalsIgnoreCase(client.getUsername(), this.query)) {
					if (this.error == null) {
						this.error = "error";
					}
				}
			} catch (Throwable err) {
				this.setError("exception " + err.getClass().getName());
			}
		}
		this.finished = true;
	}
	
	public String getError() {
		return this.error;
	}

	public ItemList getLocations() {
		return this.locations;
	}
	
	@Override
	public void cancel() {
		super.cancel();
		if (connection != null) {
			connection.disconnect();
		}
	}

	@Override
	protected void onSendError(Packet packet) {
		// done is set before the base handler runs.
		this.done = true;
		if (this.error == null) {
			this.error = "failed to send";
		}
		super.onSendError(packet);
	}

	@Override
	protected void onReadError(Packet packet) {
		this.done = true;
		if (this.error == null) {
			this.error = "failed to read";
		}
		super.onReadError(packet);
	}
}
