package com.seldezo.ui;

/**
 * A dialog that is the whole content of its screen (the PTT key detection): cancelling it tells
 * the screen to go away.
 */
final class ActivityDialogBuilder extends DialogBuilder {
    ActivityDialogBuilder(ActivityExitListener activity, boolean cancelOnTouchOutside, boolean hasPositiveButton, boolean hasNegativeButton) {
        super(cancelOnTouchOutside, hasPositiveButton, hasNegativeButton, activity::exitActivity);
    }
}
