package com.seldezo.client.core.analytics.events;

/**
 * Which search list a found channel came from.
 */
public enum SearchSource {
    SEARCH_CHANNEL("search_channel"),
    POPULAR("popular");

    private final String value;

    SearchSource(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
