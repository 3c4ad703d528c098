package com.seldezo.platform;

/** Channel search URLs for the find-channel screen, built by ServerEndpoints. */
public final class ChannelSearch {

    /** What the search screen asks for: suggestions for the typed text, or trending channels. */
    public enum SearchType {
        SUGGEST,
        TRENDING
    }

    private ChannelSearch() {
    }

    /** The suggestion or trending URL on the search server (the default one when server is empty). */
    public static String buildSuggestUrl(String server, String query, String[] languages, SearchType type) {
        SuggestionMode mode = type == SearchType.TRENDING ? SuggestionMode.TRENDING : SuggestionMode.SUGGEST;
        return ServerEndpoints.buildSearchUrl(server, query, languages, mode);
    }

    /** The find-channels URL for query with the given options. */
    public static String buildChannelUrl(String server, String query, boolean getOnline, boolean getThumbs,
            boolean getProfileTs, boolean typoDetect, String language) {
        return ServerEndpoints.buildFindChannelsUrl(server, query, getOnline, getThumbs, getProfileTs, typoDetect,
                language, 0, 0);
    }

    public static String buildAddress(String server, String query, boolean getOnline, boolean getThumbs,
            boolean getProfileTs, boolean typoDetect, String language) {
        return buildChannelUrl(server, query, getOnline, getThumbs, getProfileTs, typoDetect, language);
    }
}
