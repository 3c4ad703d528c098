/*
 * Forwards every spinner pick to PttButtonConfigureActivity.onContactSelected. It always passes
 * buttonContactSpinner3 and the fixed value 2, so this listener serves only that spinner. A
 * cleared selection does nothing.
 */
package com.seldezo.ui;

import android.view.View;
import android.widget.AdapterView;

class PttItemSelectedListener implements AdapterView.OnItemSelectedListener {

    final PttButtonConfigureActivity activity;

    PttItemSelectedListener(PttButtonConfigureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
        PttButtonConfigureActivity activity = this.activity;
        // The position goes on unchanged, so picking the fourth entry passes 3.
        PttButtonConfigureActivity.onContactSelected(activity, activity.buttonContactSpinner3, position, 2);
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }
}
