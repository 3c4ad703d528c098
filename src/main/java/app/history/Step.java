/*
 * Base for history operations: prepare acts on the history and may return a Runnable to run, and
 * cancel is the other way a step ends.
 */
package app.history;

import app.collections.ItemList;
import app.collections.WaitSignal;

abstract class Step extends WaitSignal {
	Step() {}

	Step(Object owner) {}

	public abstract Runnable prepare(MessageHistory target, RingCacheFile cache, MediaCache media, ItemList queue, WaitSignal signal);
	
	public abstract void cancel();
}
