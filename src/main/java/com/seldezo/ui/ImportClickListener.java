package com.seldezo.ui;

import android.view.View;

/**
 * The add-contact screen's import button opens the address book import (ImportUsersActivity);
 * its result comes back to AddUserActivity.
 */
public final class ImportClickListener implements View.OnClickListener {
    public final AddUserActivity activity;

    public ImportClickListener(AddUserActivity addUserActivity) {
        this.activity = addUserActivity;
    }

    @Override
    public final void onClick(View view) {
        KeyboardUtils.hideKeyboard(activity);
        activity.startActivityForResult(ImportUsersActivity.createIntent(activity, false, false, null), 14);
    }
}
