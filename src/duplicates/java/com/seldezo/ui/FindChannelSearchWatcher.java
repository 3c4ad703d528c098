package com.seldezo.ui;

import android.text.Editable;
import android.text.TextWatcher;

import com.seldezo.client.core.analytics.ChannelSource;

/**
 * A text watcher for the find channel activity search box.
 */
class FindChannelSearchWatcher implements TextWatcher {
	final FindChannelActivity activity;

	/**
	 * Creates a new instance.
	 */
	FindChannelSearchWatcher(FindChannelActivity pActivity){
		activity = pActivity;
	}

	/**
	 * Marks the channel source as search when the text changes.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// This runs on every change, including deletions and text set from code, so any edit
		// replaces whatever source was set before.
		activity.searchSource = ChannelSource.SEARCH_CHANNEL;
	}

	@Override
	public void afterTextChanged(Editable s) {}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
}
