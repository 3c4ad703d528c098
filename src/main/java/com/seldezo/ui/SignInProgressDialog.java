package com.seldezo.ui;

import android.app.Dialog;
import android.content.Context;

import com.seldezo.client.core.ClientSession;
import com.seldezo.platform.ServiceLocator;

/**
 * The App screen's blocking message: signing in (with a cancel button that stops the sign-in),
 * signing out or downloading the setup.
 */
final class SignInProgressDialog extends ProgressDialogController {
    private final App app;

    SignInProgressDialog(App app) {
        this.app = app;
    }

    /**
     * A sign-in in progress shows the cancel button, enabled while cancel is true; other messages
     * have no button.
     */
    Dialog show(Context parent, CharSequence text, CharSequence cancelTitle, boolean progress, boolean cancel, boolean light) {
        showsProgress = progress;
        return showWithProgress(parent, text, cancelTitle, progress, cancel, light);
    }

    /** The cancel button of this dialog is its positive one. */
    @Override
    public void setCancelEnabled(boolean enabled) {
        setPositiveEnabled(enabled);
    }

    @Override
    public void onCancel() {
        ClientSession client = ServiceLocator.getClient();
        if (client != null && app.isAlive()) {
            client.cancelSignIn();
        }
    }
}
