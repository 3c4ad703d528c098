package app.chatitems;

import app.history.Callback;
import app.history.ChatMessage;
import app.history.MessageHistory;

class OutgoingChatItem extends ChatMessage
{
    /**
     * hid and time are copied from chatItem once here, so later changes to chatItem are not
     * reflected.
     */
    public OutgoingChatItem(ChatItem chatItem, Callback callback, MessageHistory listener, boolean retry)
    {
        super(chatItem.isIncoming());

        this.chatItem = chatItem;
        this.target2 = callback;
        this.listener = listener;
        this.retry = retry;
        setHid(chatItem.getHid());
        setTime(chatItem.getTime());
    }

    public ChatItem chatItem;
    public Callback target2;
    public MessageHistory listener;
    public boolean retry;
}
