/*
 * Turns a spinner choice into a ButtonMode for the activity's PTT button and saves the button only
 * when its mode actually changes.
 */
package com.seldezo.ui;

import android.view.View;
import android.widget.AdapterView;

import com.seldezo.client.core.ButtonMode;

class PttButtonSpinnerListener implements AdapterView.OnItemSelectedListener {

    // variables
    final PttButtonConfigureActivity activity;

    // constructor
    PttButtonSpinnerListener(PttButtonConfigureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // A position equal to SPECIAL's value is moved up by one, so the spinner never selects
        // SPECIAL; every other position is used as the mode value as it stands.
        if (position == ButtonMode.SPECIAL.getValue()) {
            ++position;
        }
        // An unchanged mode causes no save, so selecting the current item again writes nothing.
        if (this.activity.pttButton.getMode().getValue() != position) {
            this.activity.pttButton.setMode(ButtonMode.fromValue(position));
            this.activity.buttonManager.saveChannel(this.activity.pttButton);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
