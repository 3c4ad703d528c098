/*
 * Step that loads a message's cached media file through MediaCache.readEntry for the callback,
 * with the overwrite flag choosing the high or the low cached file. Nothing happens if canSend
 * refuses.
 */
package app.history;

import app.collections.ItemList;
import app.collections.WaitSignal;

class EntryWriteAction extends Step {

	@Override
	public Runnable prepare(MessageHistory loader, RingCacheFile out, MediaCache events, ItemList pendingOps, WaitSignal signal) {
		if (listener.canSend(entry.id, overwrite)) {
			if (!events.readEntry(entry, overwrite, listener)) {
				// A missing cache, or a file that won't open, is empty or reads short, is reported
				// through notifyState instead.
				listener.notifyState(entry.id, overwrite);
			}
		}
		return null;
	}

	@Override
	public void cancel() {
		listener.notifyState(entry.id, overwrite);
	}

	public EntryWriteAction(ChatMessage entry, Callback listener, boolean overwrite) {
		super(null);
		this.entry = entry;
		this.listener = listener;
		this.overwrite = overwrite;
	}
	
	private ChatMessage entry;
	private Callback listener;
	private boolean overwrite;
}
