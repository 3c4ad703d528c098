/*
 * Delivers one channel search result to the find-channel screen on the thread that runs it. By
 * search type, the result goes either into the suggestion cache and suggestion list or into the
 * trending list.
 */
package com.seldezo.ui;

import app.collections.ItemList;

import com.seldezo.platform.ChannelSearch;

public final class ChannelFoundRunnable implements Runnable {
    public final FindChannelActivity owner;
    public final ChannelSearch.SearchType result;
    public final String channelName;
    public final ItemList channel;

    public ChannelFoundRunnable(FindChannelActivity owner, ChannelSearch.SearchType result, String channelName, ItemList channel) {
        this.owner = owner;
        this.result = result;
        this.channelName = channelName;
        this.channel = channel;
    }

    @Override
    public final void run() {
        // A finished or finishing activity drops the result, so neither the cache nor the lists
        // change after the screen closes.
        if (this.owner.isAlive() && !this.owner.isFinishing()) {
            // Only the first search type (suggestions) is cached, keyed by the searched text;
            // the other one (trending) fills the trending list.
            if (this.result.ordinal() != 0) {
                FindChannelActivity.setTrendingSearches(this.owner, this.channel);
            } else {
                // The same list object is both cached under the searched text and shown.
                this.owner.suggestionCache.put(this.channelName, this.channel);
                FindChannelActivity.setSuggestSearches(this.owner, this.channel);
            }
        }
    }
}
