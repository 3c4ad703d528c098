package com.seldezo.client.core.analytics;

/**
 * How the user reached a channel or contact that was added or invited.
 */
public enum ChannelSource {
    SEARCH_CHANNEL("search_channel"),
    SEARCH_USER("search_user"),
    POPULAR("popular"),
    ADDRESS_BOOK("address_book"),
    INVITATION("invitation");

    private final String value;

    ChannelSource(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
