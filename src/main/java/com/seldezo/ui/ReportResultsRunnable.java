package com.seldezo.ui;

import com.seldezo.client.core.SearchRequest;

import app.collections.ItemList;

/** The channels a search found are shown, if the screen still waits for this search. */
final class ReportResultsRunnable implements Runnable {
    private final SearchRetryRequest request;
    private final SearchRequest sender;
    private final ItemList channels;

    ReportResultsRunnable(SearchRetryRequest request, SearchRequest sender, ItemList channels) {
        this.request = request;
        this.sender = sender;
        this.channels = channels;
    }

    @Override
    public void run() {
        if (request.activity.pendingSearch != request) {
            return;
        }
        request.activity.setChannels(channels);
    }
}
