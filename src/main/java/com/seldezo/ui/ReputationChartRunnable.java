package com.seldezo.ui;

import app.picture.cache.RefCounted;

import com.seldezo.platform.BitmapData;

/**
 * Shows a downloaded reputation chart on the main thread: loading ends, the chart becomes the
 * graph's only tile and the texts and layout follow. Once the activity is gone the chart is
 * recycled instead.
 */
final class ReputationChartRunnable implements Runnable {
    private final ReputationActivity activity;
    private final BitmapData data;

    ReputationChartRunnable(ReputationActivity activity, BitmapData data) {
        this.activity = activity;
        this.data = data;
    }

    @Override
    public void run() {
        if (!activity.isActivityAlive() || (activity.graphView == null)) {
            data.recycle();
            return;
        }
        activity.loading = false;
        RefCounted ref = new RefCounted(data.getHolder(), "rep chart", 0L);
        ref.acquire();
        activity.graphView.setOnlyTileIcon(ref, null);
        ref.release();
        ReputationActivity.refreshGraph(activity);
        activity.updateStatusText();
        activity.layoutChart();
    }
}
