package com.seldezo.ui;

import com.seldezo.platform.ChannelSearch;

/**
 * A channel search that failed on the standard address is sent to the server the alternate
 * config names, if the screen still waits for it. That server becomes the screen's search
 * server, so a result records it for later searches.
 */
final class RetryAlternateRunnable implements Runnable {
    private final SearchRetryRequest request;
    private final String server;
    private final String query;

    RetryAlternateRunnable(SearchRetryRequest request, String server, String query) {
        this.request = request;
        this.server = server;
        this.query = query;
    }

    @Override
    public void run() {
        FindChannelActivity activity = request.activity;
        if (activity.pendingSearch != request) {
            return;
        }
        activity.serverAddress = server;
        request.start(ChannelSearch.buildAddress(server, query, true, true, true, false, null));
    }
}
