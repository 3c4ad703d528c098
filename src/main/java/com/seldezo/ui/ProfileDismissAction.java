/*
 * Dialog controller that tidies up the profile screen when its dialog is dismissed.
 */
package com.seldezo.ui;

import app.collections.FlagHolder;

class ProfileDismissAction extends BaseDialogController {
    final ProfileActivity profile;
    final FlagHolder callback;
    final Runnable action;

    ProfileDismissAction(ProfileActivity profile, boolean z, boolean haptics, boolean a_dialogShown, FlagHolder callback, Runnable action) {
        super(z, haptics, a_dialogShown);
        this.profile = profile;
        this.callback = callback;
        this.action = action;
    }

    @Override
    public void onDismissed() {
        // The recorder is reset only when the flag holder is false. The action is removed from the
        // profile's pending runnables in either case.
        if (!callback.getValue()) {
            this.profile.voiceRecorder.reset();
        }
        this.profile.removePendingRunnable(this.action);
    }
}
