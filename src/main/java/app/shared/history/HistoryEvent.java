package app.shared.history;

import app.history.HistoryItem;
import app.history.HistoryStore;

import com.seldezo.client.core.events.Event;
import com.seldezo.client.core.messages.MessageEnvironment;
import com.seldezo.platform.AppServices;

/**
 * A received message went into the history (147 text, 120 location, as the message handlers post
 * it): the message, the id of its history item and the event type. The service shows the
 * notification for the stored item and its contact.
 */
public class HistoryEvent extends Event {
    private final Object message;
    private final String messageId;

    public HistoryEvent(Object message, String messageId, int type) {
        super(type, message);
        this.message = message;
        this.messageId = messageId;
    }

    public Object getMessage() {
        return message;
    }

    public String getMessageId() {
        return messageId;
    }

    /** The message's item in the open history; null when no history is open or it holds no such item. */
    public HistoryItem getItem() {
        MessageEnvironment environment = AppServices.getMessageEnvironment();
        HistoryStore store = environment != null ? environment.getHistoryStore() : null;
        return (store != null && messageId != null) ? store.getItem(-1, messageId) : null;
    }

    /** The id of the contact the stored item belongs to. */
    public String getContactId() {
        HistoryItem item = getItem();
        return item != null ? item.getContactId() : null;
    }
}
