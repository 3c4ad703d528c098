/*
 * Callbacks for connection changes, received and sent chat items, clearing and closing.
 */
package app.chatitems;

public interface ChatItemListener
{
    void onConnected();

    void onDisconnected();

    void onItem(ChatItem chatItem);

    void onItemSent(ChatItem chatItem, byte[] data, boolean retry, String path);

    void onCleared();

    void onClosed();
}
