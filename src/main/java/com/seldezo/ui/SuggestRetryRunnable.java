package com.seldezo.ui;

import com.seldezo.client.core.SearchRequest;

/**
 * A channel suggestion request that failed to connect is sent once more, on the main thread, to
 * the standard suggestion address.
 */
final class SuggestRetryRunnable implements Runnable {
    private final SearchRequest request;
    private final String url;

    SuggestRetryRunnable(SearchRequest request, String url) {
        this.request = request;
        this.url = url;
    }

    @Override
    public void run() {
        request.execute(url);
    }
}
