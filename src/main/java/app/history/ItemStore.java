/*
 * Contract for a store of history items. It covers clearing and closing the store, adding items
 * with or without a RingCacheFile and MediaCache, opening files by name with FileInfo results, and
 * building an ItemList from per-category counters for submitTask.
 */
package app.history;

import app.collections.Counter;
import app.collections.ItemList;

public interface ItemStore {

	public void clear();

	public void close();

	public void addItem(HistoryItem item);

	public void addItemWithHandlers(HistoryItem item, RingCacheFile out, MediaCache events);

	public void openFile(String fileName);

	public FileInfo getFile(String fileName);

	/**
	 * Takes one counter each for voice, alert, image, admin, location, text and emergency, in that
	 * order.
	 */
	public ItemList createTask(Counter voiceCounter, Counter alertCounter, Counter imageCounter, Counter adminCounter, Counter locationCounter, Counter textCounter, Counter emergencyCounter);

	public void submitTask(ItemList list);

	public FileInfo openForRead(String fileName, boolean downgrade, int streamSize, int maxQuota, String authorName);

	public FileInfo openForWrite(String fileName, boolean downgrade, int streamSize, int maxQuota, String authorName);

	public FileInfo openForAppend(String fileName, boolean downgrade, int streamSize, int maxQuota, String authorName);

	public FileInfo openFile(String fileName, boolean downgrade, int streamSize, int maxQuota, String authorName);
}
