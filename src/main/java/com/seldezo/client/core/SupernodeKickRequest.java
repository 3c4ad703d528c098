package com.seldezo.client.core;

import app.collections.ItemList;
import app.transport.MessageBuilder;
import app.transport.ServerAddress;
import app.transport.TcpTransport;
import app.transport.Transport;

/**
 * Запрос, отправляющий обновление статуса.
 */
public class SupernodeKickRequest extends RequestLoop {
	
	public SupernodeKickRequest(ClientSession session, String username, String address, ItemList servers, ServerAddress server) {
		super(session);
		this.hostName = username;
		this.accountName = address;
		this.redirects = servers;
		// There is a single packet, aimed at the given server.
		this.requests.add(new Packet(server));
	}

	private TcpTransport connection;
	
	private ItemList redirects;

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
			ItemList redirects = this.redirects;
			StringBuilder b = new StringBuilder();
			b.append("{\"command\":\"");
			b.append("status_update").append("\",\"status\":\"");
			b.append("online").append("\",\"redirect_to\":[");
			if (redirects != null) {
				boolean first = true;
				// Null entries are skipped, and commas go only between entries that are written.
				// Servers a and b give "redirect_to":["a","b"].
				for (int i = 0; i < redirects.size(); i++) {
					ServerAddress item = (ServerAddress) redirects.get(i);
					if (item != null) {
						if (!first) {
							b.append(",");
						}
						first = false;
						b.append("\"");
						b.append(item.describe(false));
						b.append("\"");
					}
				}
			}
			b.append("]}");
			result = MessageBuilder.buildJsonCommand(false, b.toString(), this.hostName,
					connection.getLocalInfo(), connection.getRemoteInfo(), true, this.accountName,
					null, null, null, null, null, null, false);
		}
		return result;
	}

	@Override
	protected int timeoutMillis() {
		return 5000;
	}
	
	@Override
	public void cancel() {
		super.cancel();
		// The transport created last is disconnected as well as cancelling the loop.
		if (connection != null) {
			connection.disconnect();
		}
	}

	@Override
	protected void onPending(Packet packet) {
		// A pending result marks the packet cancelled and ends the request without waiting for a
		// reply.
		packet.cancelled = true;
		this.finished = true;
	}
	
	@Override
	protected void onResponse(Packet packet) {
		this.finished = true;
	}


	@Override
	protected void onReadError(Packet packet) {
		// done is set before the base handler runs.
		this.done = true;
		super.onReadError(packet);
	}

	@Override
	protected void onSendError(Packet packet) {
		this.done = true;
		super.onSendError(packet);
	}

}
