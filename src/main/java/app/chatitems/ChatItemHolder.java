/*
 * Mutable holder that carries one ChatItem reference, possibly null.
 */
package app.chatitems;

class ChatItemHolder
{
    public ChatItemHolder()
    {
    }

    public ChatItemHolder(ChatItem item)
    {
        chatItem = item;
    }

    public ChatItem chatItem;
}
