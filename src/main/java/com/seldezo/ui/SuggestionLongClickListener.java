package com.seldezo.ui;

import android.view.View;
import android.widget.AdapterView;

/** Long clicks on the channel search suggestions go to FindChannelActivity.onSuggestionItemLongClick. */
public final class SuggestionLongClickListener implements AdapterView.OnItemLongClickListener {
    public final FindChannelActivity activity;

    public SuggestionLongClickListener(FindChannelActivity findChannelActivity) {
        this.activity = findChannelActivity;
    }

    @Override
    public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return this.activity.onSuggestionItemLongClick(parent, view, position, id);
    }
}
