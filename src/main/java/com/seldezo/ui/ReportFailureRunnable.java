package com.seldezo.ui;

import com.seldezo.client.core.SearchRequest;

/**
 * A channel search that failed for good: the screen, if it still waits for this search, shows no
 * channels and the search error.
 */
final class ReportFailureRunnable implements Runnable {
    private final SearchRetryRequest request;
    private final SearchRequest sender;

    ReportFailureRunnable(SearchRetryRequest request, SearchRequest sender) {
        this.request = request;
        this.sender = sender;
    }

    @Override
    public void run() {
        if (request.activity.pendingSearch != request) {
            return;
        }
        request.activity.setChannels(null);
    }
}
