/*
 * Removes a given list of items from the history one at a time through removeItem, under the
 * history's item lock, collecting them in the pending list.
 */
package app.history;

import app.collections.ItemList;
import app.collections.WaitSignal;

import java.util.List;

class ClearList extends Step {
	public ClearList(List list, Runnable action) {
		this.items = list;
		this.action = action;
	}
	
	private List items;
	private Runnable action;
	
	@Override
	public Runnable prepare(MessageHistory target, RingCacheFile cache, MediaCache media, ItemList pending, WaitSignal signal) {
		if (items != null) {
			synchronized (target.items) {
				for (int i = items.size() - 1; i >= 0; i--) {
					HistoryItem item = (HistoryItem)items.get(i);
					target.removeItem(item, pending, media);
				}
			}
		}
		Runnable result = action;
		action = null;
		return result;
	}
	
	@Override
	public void cancel() {
		Runnable r = action;
		// The action is cleared only after it runs, so calling cancel after prepare has already
		// handed it out does nothing.
		if (r != null) {
			r.run();
			action = null;
		}
	}
}
