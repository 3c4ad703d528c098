package com.seldezo.ui;

import android.view.View;

/**
 * Told when the user acts on a link or button: value names what was acted on (it may be null),
 * view is where it happened.
 */
public interface ViewActionListener {
    void onAction(String value, View view);
}
