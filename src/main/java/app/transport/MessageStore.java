package app.transport;

import app.collections.ItemList;
import app.collections.TriggerList;

/**
 * The three send overloads differ only in the target type (a String, an ItemList or raw bytes).
 * All take the same flags and priority list.
 */
public interface MessageStore
{
	void postAsync(String id, String target, String contentType, String messageId, boolean first, boolean object, TriggerList priority);

	void postAsync(String id, ItemList target, String contentType, String messageId, boolean first, boolean object, TriggerList priority);

	void postAsync(String id, byte[] target, String contentType, String mid, boolean first, boolean object, TriggerList priority);

	void getAsync(String id, String mid, boolean first, boolean object, TriggerList priority);

	ReceivedMessage get(String ms, String ct, boolean first, boolean object, TriggerList priority);

	void setRequestHeader(String contentType, String mid);

	void setListener(MessageStoreListener listener);

	String getContentType();

	int getStatusCode();

	long getContentLength();

	String getResponseHeader(String mid);

	void setTimeoutMillis(int value);

	byte[][] getResponseBody();

	/** Same as setTimeoutMillis. */
	default void setTimeout(int value)
	{
		setTimeoutMillis(value);
	}

	/** Same as postAsync with a text body. */
	default void post(String url, String data, String contentType, String userAgent, boolean removeTime, boolean wrapTrust, TriggerList cancel)
	{
		postAsync(url, data, contentType, userAgent, removeTime, wrapTrust, cancel);
	}
}
