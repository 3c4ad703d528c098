/*
 * Receives the result of a reputation-chart request. Chunk data is decoded into a DrawableHolder
 * and shown on the activity's graph; a decode failure goes through the same failure path as an
 * error status. Each callback detaches the listener first and then posts its UI work. The posted
 * code checks again that the activity is alive, because it can end between the callback and the
 * run.
 */
package com.seldezo.ui;

import app.picture.cache.RefCounted;
import app.transport.MessageStore;
import app.transport.MessageStoreListener;

import com.seldezo.client.core.Logger;
import com.seldezo.platform.DrawableHolder;

class ReputationChartCallback implements MessageStoreListener {

    // variables
    final ReputationActivity activity;
    final MessageStore request;

    // constructor
    ReputationChartCallback(ReputationActivity activity, MessageStore request) {
        this.activity = activity;
        this.request = request;
    }

    @Override
    public void onChunks(MessageStore message, byte[][] data) {
        // Detaching first means no later callback from this request reaches this listener.
        this.request.setListener((MessageStoreListener)null);
        if (!this.activity.isAlive()) {
            return;
        }
        final DrawableHolder holder = new DrawableHolder(data);
        if (holder.getDrawable() == null) {
            // A decode failure reuses the error path with status 0, which clears the tiles and
            // ends loading.
            this.onStatus(message, 0, "can't decode data");
            return;
        }
        SeldezoBase.getInstance().postRunnable(new Runnable() {
            public void run() {
                if (activity.isAlive()) {
                    activity.loading = false;
                    // The holder is wrapped in a reference-counted handle, acquired around
                    // setOnlyTileIcon and released afterwards.
                    RefCounted ref = new RefCounted(holder, "rep chart", 0L);
                    ref.acquire();
                    activity.graphView.setOnlyTileIcon(ref, null);
                    ref.release();
                    ReputationActivity.refreshGraph(activity);
                    activity.updateStatusText();
                    activity.layoutChart();
                    return;
                }
                // The activity ended before the post ran, so nothing will show the decoded image
                // and the holder is recycled.
                holder.recycle();
            }
        }, 0);
    }

    @Override
    public void onStatus(MessageStore message, int status, String statusText) {
        this.request.setListener((MessageStoreListener)null);
        Logger.logWarning("(REP) Failed to get reputation chart (" + status + ", " + statusText + ")");
        if (!this.activity.isAlive()) {
            return;
        }
        SeldezoBase.getInstance().postRunnable(new Runnable() {
            public void run() {
                if (activity.isAlive()) {
                    activity.loading = false;
                    activity.graphView.clearTiles();
                    ReputationActivity.refreshGraph(activity);
                    activity.updateStatusText();
                    activity.layoutChart();
                }
            }
        }, 0);
    }
}
