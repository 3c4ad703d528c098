/*
 * Turns one asynchronous channel-search reply into Channel objects and reports the outcome to the
 * ChannelSearch that started it. Each callback path first detaches itself from the request. It
 * then either sets the owner's failed, badJson or timedOut flags and calls onSearchFinished, or
 * builds a list and calls onSearchResults. The reply carries parallel JSON arrays indexed by
 * position in channel_list. Three of them are required and the rest optional, and any array
 * shorter than channel_list leaves the later channels' fields unset.
 */
package com.seldezo.client.core;

import app.collections.ItemList;
import app.collections.StringUtils;
import app.contacts.Channel;
import app.picture.cache.ChannelInfo;
import app.transport.MessageStore;
import app.transport.MessageStoreListener;

import com.seldezo.platform.MediaUtils;
import com.seldezo.platform.ObjectList;
import com.seldezo.platform.TimeUtils;

import org.json.JSONArray;
import org.json.JSONObject;

class ChannelSearchCallback implements MessageStoreListener
{
	ChannelSearchCallback(ChannelSearch owner, MessageStore request, long startTime, String query)
	{
		this.owner = owner;
		this.request = request;
		this.startTime = startTime;
		this.query = query;
	}

	final ChannelSearch owner;
	final MessageStore request;
	final long startTime;
	final String query;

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
		// Detaching the listener first keeps this callback from being driven again by the same
		// request; every path below then ends by reporting to the owner.
		this.request.setListener((MessageStoreListener)null);
		if (data == null)
		{
			owner.failed = true;
			Logger.logWarning("(SEARCH) Received null channels response in " +
				(TimeUtils.getElapsedMillis() - startTime) + " ms");
			owner.onSearchFinished(owner, query);
			return;
		}
		String s = StringUtils.decodeChunks(data);
		JSONObject reply = null;
		try
		{
			reply = new JSONObject(s);
		}
		catch (Throwable t)
		{
			owner.failed = true;
			owner.badJson = true;
			Logger.logWarning("(SEARCH) Received bad channels json " + (TimeUtils.getElapsedMillis() - startTime) + " ms");
			owner.onSearchFinished(owner, query);
			return;
		}
		ItemList list = new ObjectList();
		try
		{
			String error = reply.optString("error");
			// optString yields an empty string when error is absent, so any non-empty value counts
			// as a server-side failure.
			if (!error.equals(""))
			{
				owner.failed = true;
				Logger.logWarning("(SEARCH) Failed to get channels in " + (TimeUtils.getElapsedMillis() - startTime) + " ms (" + error + ")");
				owner.onSearchFinished(owner, query);
				return;
			}
			// getJSONArray throws when a key is missing or not an array, so a reply without
			// channel_list, subscribers or owner falls to the catch below and fails the whole
			// search; the opt arrays may be null.
			JSONArray names = reply.getJSONArray("channel_list");
			JSONArray subscribers = reply.getJSONArray("subscribers");
			JSONArray users = reply.getJSONArray("owner");
			JSONArray options = reply.optJSONArray("channel_options");
			JSONArray descriptions = reply.optJSONArray("channel_description");
			JSONArray onlines = reply.optJSONArray("channel_online");
			JSONArray thumbs = reply.optJSONArray("channel_thumbs");
			JSONArray profileTimesSet = reply.optJSONArray("channel_profile_ts");
			JSONArray profileTimesImage = reply.optJSONArray("channel_profile_ti");
			for (int i = 0; i < names.length(); i++)
			{
				String name = names.getString(i);
				// Blank names are skipped, so the list can hold fewer channels than channel_list
				// has entries, while i still indexes every parallel array.
				if (MediaUtils.isEmpty(name)) continue;
				Channel channel = new Channel(name);
				ChannelInfo info = (ChannelInfo)channel.getProfile();
				// Subscribers
				if (subscribers != null)
				{
					if (i < subscribers.length()) channel.setSubscriberCount(subscribers.getInt(i));
				}
				// Owner
				if (users != null)
				{
					if (i < users.length()) channel.setOwner(users.getString(i));
				}
				// Options
				if (options != null)
				{
					if (i < options.length())
					{
						// Bits are tested in order of precedence. For value 0x45, bit 1 sets
						// restricted, bit 8 is clear so moderated is false, and 0x40 wins over bit
						// 4, giving type 3. Value 6 gives type 2 because bit 4 is checked before
						// bit 2.
						int value = options.optInt(i);
						info.setRestricted((value & 1) != 0);
						info.setModerated((value & 8) != 0);
						if ((value & 0x40) != 0) info.setType(3);
						else if ((value & 4) != 0) info.setType(2);
						else if ((value & 2) != 0) info.setType(1);
						else info.setType(0);
					}
				}
				// This runs even when options is absent, copying whatever type and password state
				// the profile already holds.
				channel.setChannelType(info.getType());
				channel.setPasswordProtected(info.hasPassword());
				if (descriptions != null)
				{
					if (i < descriptions.length())
					{
						String description = descriptions.optString(i);
						channel.setDescription(description);
						info.setAbout(description);
					}
				}
				// Online
				if (onlines != null)
				{
					if (i < onlines.length()) channel.setOnlineCount(onlines.optInt(i));
				}
				// Thumbnail
				if (thumbs != null)
				{
					if (i < thumbs.length()) info.setPictureThumb(thumbs.optString(i));
				}
				// imageId starts at 0. Any value below 1, whether from a missing array, a short
				// array or a non-numeric entry, becomes 2 before it is stored as the profile
				// timestamp.
				long imageId = 0;
				if (profileTimesSet != null)
				{
					if (i < profileTimesSet.length()) imageId = profileTimesSet.optLong(i, (long)0);
				}
				if (profileTimesImage != null)
				{
					if (i < profileTimesImage.length()) info.setUpdateTime(profileTimesImage.optLong(i, (long)0));
				}
				if (imageId < 1) imageId = 2;
				info.setTimestamp(imageId);
				channel.updateLastTime((long)0);
				list.add(channel);
			}
			Logger.logInfo("(SEARCH) Received " + list.size() + " channels in " +
				(TimeUtils.getElapsedMillis() - startTime) + " ms");
		}
		catch (Throwable t1)
		{
			owner.failed = true;
			// The raw reply text is logged so the log shows what could not be read.
			Logger.logWarning("(SEARCH) Received invalid channels in " + 
				(TimeUtils.getElapsedMillis() - startTime) + " ms (" + s + ")");
			owner.onSearchFinished(owner, query);
			return;
		}
		// Reached only when parsing completed; an empty channel_list still succeeds and delivers
		// an empty list.
		owner.onSearchResults(owner, query, list);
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
		this.request.setListener((MessageStoreListener)null);
		owner.failed = true;
		owner.timedOut = StringUtils.indexOfIgnoreCase(errorDetails, "timeout") != -1;
		Logger.logWarning("(SEARCH) Failed to receive channels in " +
			(TimeUtils.getElapsedMillis() - startTime) + " ms (" + errorHandle + "; " + errorDetails + ")");
		owner.onSearchFinished(owner, query);
	}
}
