/*
 * Uploads an avatar in two stages over plain TCP transports. The thumbnail constructor sends the
 * image to the session's own server and, on success, learns an image id and one or two servers.
 * The full-image constructor then sends the image to those servers in order, queuing the next one
 * only after a connect, send or read error. The first error text is kept for the caller.
 */
package com.seldezo.client.core;

import app.codec.Verifier;
import app.collections.ItemList;
import app.transport.MessageBuilder;
import app.transport.ProtocolParser;
import app.transport.ServerAddress;
import app.transport.TcpTransport;
import app.transport.Transport;
import com.seldezo.platform.MediaUtils;
import com.seldezo.platform.ObjectList;

import org.json.JSONObject;

// Upload an avatar image to server
public class ImageUploadRequest extends RequestLoop {
	public ImageUploadRequest(ClientSession client, byte[] body, String id) {
		super(client, SecondaryEndpoint.create());
		isFullImage = false;
		imageData = body;
		imageId = id;
		uploadCommand = "upload_image_thumb";
		requests.add(new Packet(client.getServerInfo().getAddress()));
	}
	
	private String[] servers;
	private String imageServerId;
	private boolean isFullImage; // true when uploading the full image to the servers returned for the thumbnail

	public ImageUploadRequest(ClientSession client, byte[] body, String id, String[] servers, String serverId) {
		super(client, SecondaryEndpoint.create());
		isFullImage = true;
		imageData = body;
		imageId = id;
		uploadCommand = "upload_image";
		this.servers = servers;
		imageServerId = serverId;

		if ((servers != null) && (servers.length > 0)) {
			pendingServers = new ObjectList();
			ServerAddress address = client.getServerInfo().getAddress(); 
			pendingServers.trimTo(servers.length);
			for (String server: servers) {
				// Each listed server takes the security setting and label of the session's server
				// address.
				pendingServers.add(new ServerAddress(server, address.isSecure(), address.getLabel()));
			}
		}

		// Only the first server is queued now; with no servers nothing is queued and the loop has
		// no work.
		uploadNextServer();
	}

	private byte[] imageData;
	private String imageId;
	private String uploadCommand;
	private String errorText;
	private ItemList pendingServers;
	private boolean succeeded;
	
	/**
	 * Moves the head of the pending list into the request queue and reports whether a server was
	 * left to try.
	 */
	private boolean uploadNextServer() {
		if ((requests != null) && (pendingServers != null) && !pendingServers.empty()) {
			requests.add(new Packet((ServerAddress)pendingServers.get(0)));
			pendingServers.remove(0);
			return true;
		}
		return false;
	}
	
	@Override
	protected Transport createConnection(Packet item) {
		return new TcpTransport();
	}

	@Override
	protected byte[] buildRequest(Packet requestData) {
		if ((requestData == null) || (requestData.connection == null) || (imageData == null))
			return null;
		
		ServerAddress target = requestData.target;
		// Secure targets get an unsigned upload. Other targets need the server's public key, and
		// without one no packet is built.
		if (target.isSecure())
			return MessageBuilder.buildUploadPacket(false, imageData, hostName, requestData.connection.getConnectionId(), requestData.connection.getConnectionKey(), accountName, null, uploadCommand, 0, imageId, imageServerId, null);
		
		Verifier signature = client.getServerInfo().getPublicKey();
		if (signature != null)
			return MessageBuilder.buildUploadPacket(false, imageData, hostName, requestData.connection.getConnectionId(), requestData.connection.getConnectionKey(), accountName, null, uploadCommand, 0, imageId, imageServerId, signature);
		
		return null;
	}
	
	@Override
	protected int timeoutMillis() {
		return 60000;
	}

	@Override
	protected void onConnectError(Packet packet) {
		// Errors only fill an empty text, so the first cause survives later failovers.
		if (MediaUtils.isEmpty(errorText))
			errorText = "connect error";
		uploadNextServer();
	}
	
	@Override
	protected void onResponse(Packet packet) {
		ProtocolParser response = packet.response;
		if ((response == null) || (response.getErrorCode() != 0)) {
			if (MediaUtils.isEmpty(errorText))
				errorText = "invalid response";
		}
		else {
			try {
				JSONObject obj = new JSONObject(response.getText());
				String err = obj.optString("error", "");
				if (err.length() == 0) {
					// A full-image upload needs nothing from the reply. The thumbnail stage must
					// return both an id and a primary server, which getImageServerId and
					// getServers then expose.
					if (isFullImage)
						succeeded = true;
					else {
						imageServerId = obj.optString("id");
						String primaryServer = obj.optString("server", null);
						if (MediaUtils.isEmpty(imageServerId) || MediaUtils.isEmpty(primaryServer)) {
							finished = true;
							if (MediaUtils.isEmpty(errorText))
								errorText = "invalid response";
						}
						else {
							String secondaryServer = obj.optString("alt_server", null);
							// Example: server A with alt_server B gives servers {A, B}; an empty
							// alt_server gives {A}.
							if (!MediaUtils.isEmpty(secondaryServer))
								servers = new String[] { primaryServer, secondaryServer };
							else 
								servers = new String[] { primaryServer };
							succeeded = true;
						}
					}
				}
				else {
					if (MediaUtils.isEmpty(errorText))
						errorText = err;
					// An error reported by the server ends the loop instead of trying the next
					// server.
					finished = true;
				}

			}
			catch (Throwable ex) {
				finished = true;
				if (MediaUtils.isEmpty(errorText))
					errorText = "invalid json";
			}
		}
	}

	@Override
	protected void onReadError(Packet packet) {
		if (MediaUtils.isEmpty(errorText))
			errorText = "read error";
		// Read and send failures, like connect failures, fall over to the next pending server if
		// there is one.
		uploadNextServer();	
	}

	public String getErrorText() {
		return errorText;
	}
	
	@Override
	protected void onSendError(Packet packet) {
		if (MediaUtils.isEmpty(errorText))
			errorText = "send error";
		uploadNextServer();
	}

	public String getImageServerId() {
		return imageServerId;
	}

	public boolean isSucceeded() {
		return succeeded;
	}

	public String[] getServers() {
		return servers;
	}
}
