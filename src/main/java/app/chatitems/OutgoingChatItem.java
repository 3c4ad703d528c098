/*
 * Wraps a ChatItem as a ChatMessage, taking its incoming flag, its hid as the message id and its
 * time as the timestamp, and keeps the callback, history listener and retry flag alongside.
 */
package app.chatitems;

import app.history.Callback;
import app.history.ChatMessage;
import app.history.MessageHistory;

class OutgoingChatItem extends ChatMessage
{
    public OutgoingChatItem(ChatItem chatItem, Callback callback, MessageHistory listener, boolean retry)
    {
        super(chatItem.isIncoming());

        this.chatItem = chatItem;
        this.callback = callback;
        this.listener = listener;
        this.retry = retry;
        setId(chatItem.getHid());
        setTimestamp(chatItem.getTime());
    }

    public ChatItem chatItem;
    public Callback callback;
    public MessageHistory listener;
    public boolean retry;
}
