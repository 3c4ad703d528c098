package app.history;

import app.collections.ItemList;

/**
 * accepts decides per entry. onData delivers an entry with its raw bytes, a level and a bit list.
 */
public interface DataListener {
    boolean accepts(HistoryItem2 entry);

    void onData(HistoryItem2 entry, byte[] data, int level, ItemList bits);
}
