package com.seldezo.ui;

import com.seldezo.platform.ChannelSearch;

/**
 * A suggestion or trending request that could not be retried: on the main thread the results of
 * that search type are cleared (as the suggestion callback's failure path does).
 */
final class SearchFailedRunnable implements Runnable {
    private final FindChannelActivity activity;
    private final ChannelSearch.SearchType type;

    SearchFailedRunnable(FindChannelActivity activity, ChannelSearch.SearchType type) {
        this.activity = activity;
        this.type = type;
    }

    @Override
    public void run() {
        if (!activity.isAlive() || activity.isFinishing()) {
            return;
        }
        activity.channels = null;
        if (type.ordinal() != 0) {
            FindChannelActivity.setTrendingSearches(activity, null);
        } else {
            FindChannelActivity.setSuggestSearches(activity, null);
        }
    }
}
