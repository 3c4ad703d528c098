/*
 * Callback for handling an action on a view together with its adapter.
 */
package com.seldezo.ui;

import android.view.View;

interface ViewActionHandler {
    void handleViewAction(View v, ClickableListAdapter adapter);
}
