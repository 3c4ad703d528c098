/*
 * A history step that asks the media cache to write entries for a chat message under two keys,
 * then records each returned entry in the history. Each entry's flag picks the key: true uses the
 * end key and false uses the first key. The map key is passed as the recording id. A null map
 * means there is nothing to record, cancel does nothing, and prepare always returns null.
 */
package app.history;

import app.collections.FlagHolder;
import app.collections.ItemList;
import app.collections.WaitSignal;
import java.util.Map;

class MapEntryTask extends Step {
    public MapEntryTask(ChatMessage holder, byte[] key, byte[] endKey) {
        this.holder = holder;
        this.primaryKey = key;
        this.secondaryKey = endKey;
    }

    @Override
    public void cancel() {
        // Nothing
    }

    @Override
    public Runnable prepare(MessageHistory history, RingCacheFile bits, MediaCache images, ItemList data, WaitSignal signal) {
        Map<String, FlagHolder> map = images.writeEntries(this.holder, this.primaryKey, this.secondaryKey);
        if (map != null) {
            for (Map.Entry<String, FlagHolder> pair : map.entrySet()) {
                boolean flag = pair.getValue().getValue();
                String recordingId = pair.getKey();
                // The flag is also passed along, so the history receives both the chosen key and
                // the reason for choosing it.
                history.writeEntry(history, holder, flag ? this.secondaryKey : this.primaryKey, flag, recordingId);
            }
        }
        return null;
    }

    private ChatMessage holder;

    private byte[] primaryKey;

    private byte[] secondaryKey;
}
