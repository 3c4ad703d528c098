/*
 * A list row that displays one localized label, inflated from the search_suggestion_more layout.
 */
package com.seldezo.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seldezo.platform.ServiceLocator;

import net.beltator.R;

class SearchSuggestionMoreItem extends ContactListItemView {
    SearchSuggestionMoreItem(boolean enabled) {
        this.enabled = enabled;
    }

    // ContactListItemView

    @Override
    public int getCount() {
        // Row type of SEARCH_SUGGESTION_MORE.
        RowType type = RowType.SEARCH_SUGGESTION_MORE;
        return 9;
    }

    @Override
    public View getView(View view, ViewGroup parent) {
        // A new row is inflated only when none is recycled and a parent supplies the context. If
        // both are null, null is returned.
        if (view == null && parent != null) {
            LayoutInflater i = LayoutInflater.from(parent.getContext());
            view = i.inflate(R.layout.search_suggestion_more, null);
        }
        if (view != null) {
            TextView more = view.findViewById(R.id.search_suggestion_title_more);
            if (more != null) {
                // The text is set on every bind, so a recycled row picks up the current formatter
                // string.
                more.setText(ServiceLocator.getDeviceInfo().formatName("add_channel_recent_searches_more"));
            }
        }
        return view;
    }
}
