package com.seldezo.ui;

public final class ReputationRefreshRunnable implements Runnable {
    public final ReputationActivity owner;

    public ReputationRefreshRunnable(ReputationActivity owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Ignored once the activity is gone. The loading flag is cleared first so the toolbar,
        // status text and chart layout see the finished state (no chart).
        if (this.owner.isActivityAlive()) {
            this.owner.loading = false;
            this.owner.graphView.clearTiles();
            ReputationActivity.refreshGraph(this.owner);
            this.owner.updateStatusText();
            this.owner.layoutChart();
        }
    }
}
