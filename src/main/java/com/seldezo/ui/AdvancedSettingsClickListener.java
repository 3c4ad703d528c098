package com.seldezo.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * The About screen's button that opens the advanced settings.
 */
final class AdvancedSettingsClickListener implements View.OnClickListener {
    private final Activity activity;

    AdvancedSettingsClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.startActivity(new Intent(activity, AdvancedSettingsActivity.class));
    }
}
