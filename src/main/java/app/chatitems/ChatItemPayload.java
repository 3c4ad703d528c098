/*
 * Groups a chat item with two byte arrays, data and extra, in public fields.
 */
package app.chatitems;

class ChatItemPayload
{
    public ChatItemPayload(ChatItem chatItem, byte[] data, byte[] extra)
    {
        this.chatItem = chatItem;
        this.data = data;
        this.extra = extra;
    }

    public ChatItem chatItem;
    public byte[] data;
    public byte[] extra;
}
