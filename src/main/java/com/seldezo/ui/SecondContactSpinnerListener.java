/*
 * Forwards item selections from the activity's second contact spinner to
 * PttButtonConfigureActivity.onContactSelected, passing that spinner, the chosen position and the
 * value 1; a cleared selection does nothing.
 */
package com.seldezo.ui;

import android.view.View;
import android.widget.AdapterView;

class SecondContactSpinnerListener implements AdapterView.OnItemSelectedListener {
    SecondContactSpinnerListener(PttButtonConfigureActivity activity) {
        this.activity = activity;
    }

    final PttButtonConfigureActivity activity;

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
        PttButtonConfigureActivity.onContactSelected(activity, activity.buttonContactSpinner2, position, 1);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
