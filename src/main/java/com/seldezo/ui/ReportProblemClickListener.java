package com.seldezo.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * The About screen's button that opens the problem report screen.
 */
final class ReportProblemClickListener implements View.OnClickListener {
    private final Activity activity;

    ReportProblemClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.startActivity(new Intent(activity, ReportProblemActivity.class));
    }
}
