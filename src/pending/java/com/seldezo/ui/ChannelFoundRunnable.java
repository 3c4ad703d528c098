package com.seldezo.ui;

import app.core.model.Profile;

import com.seldezo.platform.lookup.LookupResult;

public final class ChannelFoundRunnable implements Runnable {
    public final FindChannelActivity.SearchCallback owner;
    public final LookupResult result;
    public final String channelName;
    public final Profile channel;

    public ChannelFoundRunnable(FindChannelActivity.SearchCallback owner, LookupResult result, String channelName, Profile channel) {
        this.owner = owner;
        this.result = result;
        this.channelName = channelName;
        this.channel = channel;
    }

    @Override
    public final void run() {
        // The result is dropped once the activity is inactive or finishing.
        if (this.owner.this$0.isActive() && !this.owner.this$0.isFinishing()) {
            // Only the first LookupResult constant counts as success. Only successes are cached,
            // keyed by the searched channel name.
            if (this.result.ordinal() != 0) {
                FindChannelActivity.onSearchFailed(this.owner.this$0, this.channel);
            } else {
                this.owner.this$0.searchCache.put(this.channelName, this.channel);
                FindChannelActivity.onSearchSucceeded(this.owner.this$0, this.channel);
            }
        }
    }
}
