/*
 * Step that calls performWakeup with no step on the MessageHistory whenever its historyActive flag
 * is false; cancelling has no effect.
 */
package app.history;

import app.collections.ItemList;
import app.collections.WaitSignal;

class IdleAction extends Step {
	@Override
	public Runnable prepare(MessageHistory loader, RingCacheFile out, MediaCache events, ItemList pendingOps, WaitSignal signal) {
		if (!loader.historyActive) {
			loader.performWakeup((Step)null);
		}
		return null;
	}

	@Override
	public void cancel() {
	}

	IdleAction(HistoryLoader owner) {
		super(null);
	}
}
