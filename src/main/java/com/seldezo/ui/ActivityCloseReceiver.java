/*
 * Closes the given activity when a broadcast carrying the shared finish action arrives, and skips
 * its exit animation.
 */
package com.seldezo.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.beltator.R;

class ActivityCloseReceiver extends BroadcastReceiver {
    final SeldezoActivityBase activity;

    ActivityCloseReceiver(SeldezoActivityBase activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A null action never matches, and the match ignores case; an activity that is no longer
        // alive is left alone.
        if (SeldezoActivityBase.getFinishAction().equalsIgnoreCase(action) && this.activity.isAlive()) {
            // Disabling window animations first means the activity closes with no exit transition.
            this.activity.getWindow().setWindowAnimations(R.style.AnimationNone);
            this.activity.finish();
        }
    }
}
