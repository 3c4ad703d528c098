/*
 * Sort entry for a named channel that converts to and from JSON objects holding a "name" key
 * through BufferPool helpers.
 */
package app.contacts;

import app.collections.ItemList;
import app.collections.SortEntry;

import app.util.BufferPool;
import com.seldezo.client.core.AppLog;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChannelConversation extends SortEntry {
	public ChannelConversation(String name, long position)
	{
		super(name, position);
	}

	public JSONObject toJson() {
		return BufferPool.toJson("name", getName());
	}

	public static ItemList parseNames(JSONArray jsonValue) {
		// Reads the "name" key of each object in the array into an ItemList.
		return BufferPool.toList(jsonValue, "name");
	}

	@Override
	public String toString()
	{
		return AppLog.builder("channel ").append(name).toString();
	}
}
