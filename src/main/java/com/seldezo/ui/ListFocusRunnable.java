/*
 * Runnable that tells the activity's list view a focusable view is available. It reads the
 * listView field when it runs, not when it is constructed.
 */
package com.seldezo.ui;

import android.widget.ListView;

class ListFocusRunnable implements Runnable {

    final ActionBarListActivity activity;

    ListFocusRunnable(ActionBarListActivity actionBarListActivity) {
        activity = actionBarListActivity;
    }

    @Override
    public void run() {
        ListView listView = activity.listView;
        listView.focusableViewAvailable(listView);
    }
}
