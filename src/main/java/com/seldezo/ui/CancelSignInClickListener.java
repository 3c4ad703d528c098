package com.seldezo.ui;

import android.view.View;

import com.seldezo.client.core.ClientSession;

/**
 * The message bar's cancel button: stops the sign-in that is running.
 */
final class CancelSignInClickListener implements View.OnClickListener {
    private final ClientSession session;

    CancelSignInClickListener(ClientSession session) {
        this.session = session;
    }

    @Override
    public void onClick(View view) {
        session.cancelSignIn();
    }
}
