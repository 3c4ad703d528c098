/*
 * A history step that asks the ring cache file to set its capacity to the stored value. It runs
 * onTrue when that call reports true and onFalse otherwise. cancel also runs onFalse. Either
 * callback may be null, in which case it is skipped, and prepare always returns null.
 */
package app.history;

import app.collections.ItemList;
import app.collections.WaitSignal;

class ConditionalTask extends Step {
    public ConditionalTask(int flag, Runnable onTrue, Runnable onFalse) {
        this.flagIndex = flag;
        this.onTrue = onTrue;
        this.onFalse = onFalse;
    }

    @Override
    public void cancel() {
        if (this.onFalse != null) {
            this.onFalse.run();
        }
    }

    @Override
    public Runnable prepare(MessageHistory history, RingCacheFile bits, MediaCache images, ItemList data, WaitSignal signal) {
        // The boolean result of setCapacity alone chooses the callback; the step does nothing else
        // with the cache.
        if (bits.setCapacity(this.flagIndex)) {
            if (this.onTrue != null) {
                this.onTrue.run();
            }
        } else if (this.onFalse != null) {
            this.onFalse.run();
        }
        return null;
    }

    // Private

    private int flagIndex;

    private Runnable onTrue;

    private Runnable onFalse;
}
