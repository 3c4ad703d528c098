/*
 * Callback pair: accepts screens a voice history item, and onData receives its bytes, level and
 * list.
 */
package app.history;

import app.collections.ItemList;

public interface DataListener {
    boolean accepts(VoiceHistoryItem entry);

    void onData(VoiceHistoryItem entry, byte[] data, int level, ItemList bits);
}
