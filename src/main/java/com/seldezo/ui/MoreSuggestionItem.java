/*
 * List row that shows the localized recent-searches "more" text in its own layout.
 */
package com.seldezo.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seldezo.platform.AppServices;

import net.beltator.R;

class MoreSuggestionItem extends ContactItem {
    MoreSuggestionItem(boolean important) {
        this.important = important;
    }

    @Override
    public int getViewType() {
        // This view type differs from SearchSuggestionItem's 8, so the adapter never recycles one
        // row kind's view into the other.
        return 9;
    }

    @Override
    public View getView(View view, ViewGroup parent) {
        // A view is inflated only when none is recycled and a parent exists; with neither, null is
        // returned. The text is set again on every bind.
        if (view == null && parent != null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_suggestion_more, null);
        }
        if (view != null) {
            TextView titleView = (TextView) view.findViewById(R.id.search_suggestion_title_more);
            if (titleView != null) {
                titleView.setText(AppServices.getStrings().get("add_channel_recent_searches_more"));
            }
        }
        return view;
    }
}
