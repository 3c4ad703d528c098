package com.seldezo.ui;

public final class ReputationRefreshRunnable implements Runnable {
    public final ReputationActivity.LoadCallback owner;

    public ReputationRefreshRunnable(ReputationActivity.LoadCallback owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Ignored once the activity is inactive. The loading flag is cleared first so header,
        // buttons and empty view see the finished state.
        if (this.owner.this$0.isActive()) {
            this.owner.this$0.loading = false;
            this.owner.this$0.reputationList.refresh();
            ReputationActivity.updateHeader(this.owner.this$0);
            this.owner.this$0.updateButtons();
            this.owner.this$0.updateEmptyView();
        }
    }
}
