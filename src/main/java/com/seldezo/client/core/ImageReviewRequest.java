/*
 * Sends an approve or decline decision for an image to each server address listed among the
 * image's members, one packet per address, through RequestLoop. The constructor prepares one body
 * that every packet shares. buildRequest signs that body per connection with the image's verifier,
 * and onResponse records the server's review id, reviewer and final decision. Callers read the
 * results through the getters after the loop has run. isReviewSent becomes true once any server
 * accepts the review or reports the image as already reviewed.
 */
package com.seldezo.client.core;

import app.codec.Verifier;
import app.collections.ItemList;
import app.collections.StringUtils;
import app.contacts.ContactItem;
import app.transport.MessageBuilder;
import app.transport.ServerAddress;
import app.transport.Transport;

import com.seldezo.client.core.AppLog;

import org.json.JSONObject;

public class ImageReviewRequest extends RequestLoop
{
	public ImageReviewRequest(ClientSession session, ContactItem image, String review, boolean approved)
	{
		super(session);

		// decision uses 1 for approved and 2 for declined, and a server reply may overwrite it.
		decision = approved ? 1 : 2;
		reviewedBy = session.getUsername();
		this.image = image;

		try
		{
			// The review JSON is copied without its reviewed_by and review keys and gains the
			// approved flag. If review is not valid JSON, the exception is swallowed and body
			// stays null.
			JSONObject obj = new JSONObject(review);
			obj.remove("reviewed_by");
			obj.remove("review");
			obj.put("approved", approved);
			this.body = StringUtils.toUtf8(obj.toString());
		}
		catch (Throwable ex)
		{
		}

		if (image != null)
		{
			ItemList members = image.getMembers();
			if ((members != null) && (members.size() > 0))
			{
				// Null entries in the member list are skipped, so there can be fewer packets than
				// members.
				for (int i = 0; i < members.size(); i++)
				{
					ServerAddress sa = (ServerAddress)members.get(i);
					if (sa != null)
					{
						Packet packet = new Packet();
						packet.target = sa;
						requests.add(packet);
					}
				}
			}
		}
	}

	private String error;
	private int decision;
	private String reviewedBy;
	private String reviewId;
	private boolean reviewSent = false;
	private byte[] body;
	private ContactItem image;

	// implements RequestLoop
	@Override
	protected Transport createConnection(Packet packet)
	{
		return createParser(1);
	}

	// implements RequestLoop
	@Override
	protected byte[] buildRequest(Packet packet)
	{
		if ((packet == null) || (packet.connection == null) || (image == null)) return null;
		ContactItem c = image;
		Verifier key = c.getGroupInfo();
		// A missing verifier is created only for items of type 0 and is cached on the item through
		// setGroupInfo, so later packets reuse it; items of other types without one are logged and
		// send nothing.
		if ((key == null) && (c.getType() == 0))
		{
			key = client.createVerifier(c);
			c.setGroupInfo(key);
		}
		if (key != null)
		{
			return MessageBuilder.buildSignedPacket(false, body,
				hostName, packet.connection.getSessionId(), packet.connection.getSessionKey(), accountName, client.getAuthToken(),
				null, null, null, key, false);
		}
		AppLog.log(new StringBuilder("Failed to send image review to ").append(image).append(" ("), packet.target, ", no public key)");
		return null;
	}

	// implements RequestLoop
	@Override
	protected void onResponse(Packet packet)
	{
		JSONObject reply = null;
		boolean ok = false;
		if ((packet.response == null) || (packet.response.getType() != 0))
		{
			error = "unrecognized content";
		}
		else
		{
			try
			{
				reply = new JSONObject(packet.response.getLength());
				// An absent error reads as empty, meaning success. The two already-reviewed
				// replies also count as success but replace decision with the state the server
				// reports, and error keeps their text.
				error = reply.optString("error", "");
				if (error.length() == 0)
				{
					reviewId = reply.optString("vid");
					reviewedBy = reply.optString("reviewed_by");
					ok = true;
				}
				else if (error.equals("already approved"))
				{
					reviewId = reply.optString("vid");
					decision = 1;
					reviewedBy = reply.optString("reviewed_by");
					ok = true;
				}
				else if (error.equals("already declined"))
				{
					reviewId = reply.optString("vid");
					decision = 2;
					reviewedBy = reply.optString("reviewed_by");
					ok = true;
				}
			}
			catch (Throwable ex)
			{
				error = "can't parse";
			}
		}
		if (ok)
		{
			reviewSent = true;
			AppLog.log(new StringBuilder("Sent image review to ").append(image).append(" ("), packet.target, ")");
		}
		else
		{
			Logger.logInfo("Failed to send image review to " + image + " (" + packet.target + ", error: " + error + ")");
		}
	}

	@Override
	protected void onSendError(Packet packet)
	{
		error = "send error";
		AppLog.log(new StringBuilder("Failed to send image review to ").append(image).append(" ("), packet.target, ", send error)");
		super.onSendError(packet);
	}

	@Override
	protected void onReadError(Packet packet)
	{
		error = "read error";
		AppLog.log(new StringBuilder("Failed to send image review to ").append(image).append(" ("), packet.target, ", read error)");
		super.onReadError(packet);
	}

	/**
	 * @return
	 * Error description if operation failed; <code>null</code> otherwise.
	 */
	public String getError()
	{
		return error;
	}

	/**
	 * @return
	 * Image review decision; 1 if approved, 2 if declined.
	 */
	public int getDecision()
	{
		return decision;
	}

	/**
	 * @return
	 * Reviewer name.
	 */
	public String getReviewedBy()
	{
		return reviewedBy;
	}

	/**
	 * @return
	 * Review id returned by the server.
	 */
	public String getReviewId()
	{
		return reviewId;
	}

	public boolean isReviewSent()
	{
		return reviewSent;
	}

	// implements RequestLoop
	@Override
	protected int timeoutMillis()
	{
		return 5000;
	}
}
