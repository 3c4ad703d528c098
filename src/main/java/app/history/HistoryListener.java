package app.history;

/**
 * Receives notices about voice history items: added, changed at an index, removed, selected,
 * cleared, expired and refreshed.
 */
public interface HistoryListener {
    void onAdded(VoiceHistoryItem item);

    void onChanged(VoiceHistoryItem item, int index);

    void onRemoved(VoiceHistoryItem item);

    void onSelected(VoiceHistoryItem item);

    void onCleared(VoiceHistoryItem history);

    void onExpired(VoiceHistoryItem item);

    void onRefreshed(VoiceHistoryItem item);
}
