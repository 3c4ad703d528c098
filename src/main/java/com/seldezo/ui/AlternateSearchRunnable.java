package com.seldezo.ui;

import com.seldezo.client.core.SearchRequest;
import com.seldezo.platform.ChannelSearch;

/**
 * A channel suggestion request that failed on the standard address is sent, on the main thread,
 * to the server the alternate config names.
 */
final class AlternateSearchRunnable implements Runnable {
    private final SearchRequest request;
    private final String server;
    private final String query;
    private final String[] languages;
    private final ChannelSearch.SearchType type;

    AlternateSearchRunnable(SearchRequest request, String server, String query, String[] languages, ChannelSearch.SearchType type) {
        this.request = request;
        this.server = server;
        this.query = query;
        this.languages = languages;
        this.type = type;
    }

    @Override
    public void run() {
        request.execute(ChannelSearch.buildSuggestUrl(server, query, languages, type));
    }
}
