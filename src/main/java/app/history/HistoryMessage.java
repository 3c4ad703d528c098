package app.history;

/**
 * A message of the history as sharing describes it: whether it was exchanged in a channel and the
 * name of that channel or user.
 */
public interface HistoryMessage {
    boolean isChannel();

    String getContactName();
}
