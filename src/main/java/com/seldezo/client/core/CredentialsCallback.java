/*
 * Interprets the reply to a credentials request and hands the CredentialsFetcher either a network,
 * username and password triple or a numeric failure code. Transport errors, empty replies and
 * unparseable JSON report code 2. A reply code of 500 reports 1 and 503 reports 2. A reply that
 * parses but lacks usable fields reports 3. Both callbacks detach the listener from the request
 * before doing anything else.
 */
package com.seldezo.client.core;

import android.net.Uri;

import app.collections.StringUtils;
import app.transport.MessageStore;
import app.transport.MessageStoreListener;

import com.seldezo.platform.MediaUtils;
import com.seldezo.platform.TimeUtils;

import org.json.JSONObject;

class CredentialsCallback implements MessageStoreListener
{
	CredentialsCallback(CredentialsFetcher owner, MessageStore request, long startTime, String url)
	{
		this.owner = owner;
		this.request = request;
		this.startTime = startTime;
		this.url = url;
	}

	final CredentialsFetcher owner;
	final MessageStore request;
	final long startTime;
	final String url;

	/**
	 * @param messageStore
	 * Allocated and initialized message store object.
	 * 
	 * @param data
	 * Array containing message's content. This argument can be <code>null</code>.
	 */
	@Override
	public final void onChunks(MessageStore messageStore, byte[][] data)
	{
		request.setListener((MessageStoreListener)null);
		if (data == null)
		{
			Logger.logWarning("(ASO) Empty response in: " + (TimeUtils.getElapsedMillis() - startTime) + " ms");
			owner.onCredentialsFailed(2);
			return;
		}
		String textData = StringUtils.decodeChunks(data);
		JSONObject obj = null;
		try
		{
			obj = new JSONObject(textData);
		}
		catch (Throwable t)
		{
			Logger.logWarning("(ASO) Received bad json " + (TimeUtils.getElapsedMillis() - startTime) + " ms");
			owner.onCredentialsFailed(2);
			return;
		}
		try
		{
			String network = null;
			String key = null;
			String secret = null;
			// getString throws when code is missing, which lands in the catch and ends with
			// failure 3; codes other than 500 and 503 go on to read the credentials.
			String code = obj.getString("code");
			if (code.equalsIgnoreCase("500"))
			{
				owner.onCredentialsFailed(1);
				return;
			}
			if (code.equalsIgnoreCase("503"))
			{
				owner.onCredentialsFailed(2);
				return;
			}
			network = obj.getString("network");
			key = obj.getString("username");
			secret = obj.getString("password");

			// When the reply names no network, the first label of the request URL's host is used,
			// so a host of the form a.b.c yields a; a host without a dot, or a URL that fails to
			// parse, leaves network empty.
			if (MediaUtils.isEmpty(network))
			{
				String n = url;
				try
				{
					Uri uri = Uri.parse(n);
					n = uri.getHost();
					if (!MediaUtils.isEmpty(n) && n.contains("."))
					{
						n = n.substring(0, n.indexOf('.'));
						network = n;
					}
				}
				catch (Exception ex)
				{
				}
			}

			// All three values must be non-empty; otherwise control falls through to failure 3.
			if (!MediaUtils.isEmpty(network) && !MediaUtils.isEmpty(key) && !MediaUtils.isEmpty(secret))
			{
				owner.onCredentialsReceived(network, key, secret);
				return;
			}
		}
		catch (Throwable t)
		{
			// The response may carry credentials, so its text is not logged
			Logger.logWarning("(ASO) Received invalid json in " +
				(TimeUtils.getElapsedMillis() - startTime) + " ms");
		}
		owner.onCredentialsFailed(3);
	}

	/**
	 * @param messageStore
	 * Allocated and initialized message store object.
	 * 
	 * @param errorHandle
	 * Error code.
	 * 
	 * @param errorDetails
	 * Error description.
	 */
	@Override
	public final void onStatus(MessageStore messageStore, int errorHandle, String errorDetails)
	{
		request.setListener((MessageStoreListener)null);
		Logger.logWarning("(ASO) Failed to receive credentials in " +
			(TimeUtils.getElapsedMillis() - startTime) + " ms (" + errorHandle + "; " + errorDetails + ")");
		owner.onCredentialsFailed(2);
	}
}
