/*
 * Search suggestion row that shows its text in a single title view. It also records whether the
 * suggestion came from recent or popular searches, and callers can read both values back.
 */
package com.seldezo.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.beltator.R;

class SearchSuggestionItem extends ContactItem {
    private final String text;
    /**
     * Tells whether the suggestion is a recent search or a popular one; it is fixed at
     * construction.
     */
    private final SuggestionType type;

    enum SuggestionType {
        RECENT,
        POPULAR
    }

    SearchSuggestionItem(String text, boolean important, SuggestionType type) {
        this.text = text;
        this.important = important;
        this.type = type;
    }

    @Override
    public int getViewType() {
        // This view type differs from MoreSuggestionItem's 9, so each row kind is recycled only
        // into its own layout.
        return 8;
    }

    @Override
    public View getView(View view, ViewGroup parent) {
        // A view is inflated only when none is recycled; with no view and a null parent, null is
        // returned.
        if (view == null && parent != null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_suggestion, null);
        }
        if (view != null) {
            TextView titleView = (TextView) view.findViewById(R.id.search_suggestion_title);
            if (titleView != null) {
                titleView.setText(this.text);
            }
        }
        return view;
    }

    public String getText() {
        return this.text;
    }

    public SuggestionType getType() {
        return this.type;
    }
}
