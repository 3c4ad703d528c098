package com.seldezo.ui;

import android.app.Activity;

/**
 * A screen that can be told to go away (the emergency exit confirmation, the image picker, the
 * PTT button pairing screen). By default the activity finishes; a screen may close differently.
 */
public interface ActivityExitListener {
    default void exitActivity() {
        if (this instanceof Activity) {
            ((Activity) this).finish();
        }
    }
}
