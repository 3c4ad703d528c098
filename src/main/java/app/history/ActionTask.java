/*
 * Runs one history step: it maps the stored level through MessageHistory.mapStateCode, writes the
 * result to the history's imageLimit, then resets history state over the item list and media
 * cache. The optional onSuccess callback runs after that, and cancel runs onFailure instead.
 */
package app.history;

import app.collections.ItemList;
import app.collections.WaitSignal;

class ActionTask extends Step {
    public ActionTask(int level, Runnable onSuccess, Runnable onFailure) {
        this.stateCode = level;
        this.onSuccess = onSuccess;
        this.onFailure = onFailure;
    }

    @Override
    public void cancel() {
        if (this.onFailure != null) {
            this.onFailure.run();
        }
    }

    @Override
    public Runnable prepare(MessageHistory history, RingCacheFile bits, MediaCache images, ItemList data, WaitSignal signal) {
        // The mapped limit is assigned before applyStateReset runs, so the reset works with the
        // new imageLimit already in place.
        int limit = MessageHistory.mapStateCode(stateCode);
        history.imageLimit = limit;
        MessageHistory.applyStateReset(history, data, images);
        if (this.onSuccess != null) {
            this.onSuccess.run();
        }
        // Returns null in every case, so no follow-up work is handed back to the caller.
        return null;
    }

    // Private

    private int stateCode;

    private Runnable onSuccess;

    private Runnable onFailure;
}
