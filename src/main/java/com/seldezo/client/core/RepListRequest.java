/*
 * Fetches a reputation list. The constructor builds a fixed rep command asking for 100 entries per
 * page, optionally with a channel, and queues one packet. The request goes through the session's
 * parser transport, plain or encrypted according to the server info. onResponse turns each data
 * entry that has a name and a non-negative rep into a ReputationInfo in results, and failures
 * record a reason in error.
 */
package com.seldezo.client.core;

import app.codec.Verifier;
import app.collections.ItemList;
import app.collections.StringUtils;
import app.transport.MessageBuilder;
import app.transport.ProtocolParser;
import app.transport.Transport;
import com.seldezo.client.core.AppLog;
import com.seldezo.platform.MediaUtils;
import com.seldezo.platform.ObjectList;

import org.json.JSONArray;
import org.json.JSONObject;
import com.seldezo.platform.AppServices;

public class RepListRequest extends RequestLoop {
	/**
	 * Built once in the constructor and reused for every send; the buildRequest parameter of the
	 * same name is the queued packet.
	 */
	private byte[] packet;
	
	public RepListRequest(ClientSession session, String channelname) {
		super(session);
		StringBuilder b = new StringBuilder()
		.append("{")
		.append("\"").append("command").append("\":").append("\"").append("rep").append("\"")
		.append(",\"").append("action").append("\":").append("\"").append("rep").append("\"")
		.append(",\"").append("per_page").append("\":").append("100")
				;
		
		// A null or empty channel name omits the channel key; otherwise channel "a" adds
		// ,"channel":"a" before the closing brace.
		if (!MediaUtils.isEmpty(channelname)) {
			b.append(",\"").append("channel").append("\":").append(JSONObject.quote(channelname));
		}
		packet = StringUtils.toUtf8Bytes(b.append("}").toString()); 
		requests.add(new Packet());
	}

	@Override
	protected Transport createConnection(Packet target) {
		return createParser(0);
	}

	@Override
	protected byte[] buildRequest(Packet packet) {
		if (packet != null) {
			if (packet.connection != null) {
				// Unencrypted servers get encodePlain. Otherwise a verifier is needed, and without
				// one the reason is stored in error and null is returned.
				if (client.getServerInfo().isUnencrypted()) {
					return MessageBuilder.encodePlain(false, this.packet, hostName,
						packet.connection.getSessionKey(), packet.connection.getSessionId(),
						accountName, null, null, null, null, null, false);
				}
				Verifier ver = client.getServerInfo().getVerifier();
				if (ver != null) {
					return MessageBuilder.encode(false, this.packet, hostName,
						packet.connection.getSessionKey(), packet.connection.getSessionId(),
						accountName, null, null, null, null, ver, false);
				}
				error = "can't encrypt data";
			} else {
				error = "can't create connection";
			}
		} else {
			error = "can't create packet";
		}
		return null;
	}

	@Override
	protected void onResponse(Packet packet) {
		// failed is cleared first and set again only on the failure tail after the loop.
		packet.failed = false;
		ProtocolParser response = packet.response;
		// The do-while(false) lets each failure break to the common tail that sets finished, done
		// and failed; the success path returns from inside the try.
		do {
			if ((response == null) || (response.getType() != 0)) {
				error = "unrecognized response";
				break;
			}
			try {
				JSONObject jo = new JSONObject(response.getText());
				String err = jo.optString("error", "");
				if (!MediaUtils.isEmpty(err)) {
					error = err;
					break;
				}
				
				JSONArray users = jo.optJSONArray("data");
				// hasData is set for any data array, even an empty one, so an empty list counts as
				// data with results left null.
				if (users != null) {
					hasData = true;
					ReputationInfo re;
					for (int i = 0; i < users.length(); ++i) {
						re = null;
						JSONObject user = users.optJSONObject(i);
						if (user != null) {
							// Entries without a "to" name, or with a missing or negative rep, are
							// skipped; a missing rank becomes -1.
							String name = user.optString("to", null);
							if (!MediaUtils.isEmpty(name)) {
								int fs = user.optInt("rep", -1);
								if (fs >= 0) {
									re = new ReputationInfo(name, fs, user.optInt("rank", -1));
								}
							}
						}
						if (re != null) {
							// results is created on the first valid entry, so it stays null until
							// then.
							if (results == null) {
								results = new ObjectList(re);
							} else {
								results.add(re);
							}
						}
					}
				}
				// A missing data array stores "no user data" but still returns here, skipping the
				// tail, so finished, done and failed keep their earlier values.
				if (!hasData) {
					error = "no user data";
				}
				return;
			} catch (Throwable e) {
				// A parse failure stores the exception description as the error and falls to the
				// failure tail.
				error = AppLog.describe(e, new StringBuilder(), "; ");
			}					
		} while (false);
		finished = true;
		done = true;
		packet.failed = true;
	}
	
	@Override
	protected void onReadError(Packet target) {
		// Read and send errors store a fixed reason and set done before the base handling runs.
		done = true;
		error = "read error";
		super.onReadError(target);
	}
	
	@Override
	protected void onSendError(Packet packet) {
		done = true;
		error = "send error";
		super.onSendError(packet);
	}
	
	@Override
	protected int timeoutMillis() {
		return 10000;
	}
	
	private boolean hasData;
	
	private String error;

	private ItemList results;
	
	public boolean hasUserData() {
		return hasData;
	}

	public ItemList getResults() {
		return results;
	}
}
