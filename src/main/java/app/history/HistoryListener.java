package app.history;

/**
 * Change notifications for history items. Only onChanged also carries the item's index.
 */
public interface HistoryListener {
    void onAdded(HistoryItem2 item);

    void onChanged(HistoryItem2 item, int index);

    void onRemoved(HistoryItem2 item);

    void onSelected(HistoryItem2 item);

    void onCleared(HistoryItem2 history);

    void onExpired(HistoryItem2 item);

    void onRefreshed(HistoryItem2 item);
}
