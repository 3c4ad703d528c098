package app.transport;

import app.collections.ItemList;
import app.collections.TriggerList;

/**
 * The three send overloads differ only in the target type (a String, an ItemList or raw bytes).
 * All take the same flags and priority list.
 */
public interface MessageStore
{
	void send(String id, String target, String contentType, String messageId, boolean first, boolean object, TriggerList priority);

	void send(String id, ItemList target, String contentType, String messageId, boolean first, boolean object, TriggerList priority);

	void send(String id, byte[] target, String contentType, String mid, boolean first, boolean object, TriggerList priority);

	void fetch(String id, String mid, boolean first, boolean object, TriggerList priority);

	ReceivedMessage receive(String ms, String ct, boolean first, boolean object, TriggerList priority);

	void remove(String contentType, String mid);

	void addListener(MessageStoreListener listener);

	String getContentType();

	int getCount();

	long getSize();

	String getMessage(String mid);

	void setLimit(int value);

	byte[][] getAll();
}
