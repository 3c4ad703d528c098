package app.transport;

/**
 * Receives chunk arrays, and status codes with extra text, from a store.
 */
public interface MessageStoreListener
{
	void onChunks(MessageStore store, byte[][] chunks);

	void onStatus(MessageStore store, int status, String extras);
}
