package com.seldezo.ui;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Search field watcher of the channel user lists. A search runs from the search button or the
 * keyboard's search action; emptying the field (its clear button) runs the empty search at once,
 * so the whole list shows again.
 */
class ChannelAdminSearchWatcher implements TextWatcher {

    final ChannelAdminUserListActivity activity;

    ChannelAdminSearchWatcher(ChannelAdminUserListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if ((s == null) || (s.toString().trim().length() == 0)) {
            activity.performSearch();
        }
    }
}
