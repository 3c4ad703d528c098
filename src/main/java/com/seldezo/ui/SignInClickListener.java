package com.seldezo.ui;

import android.view.View;

import com.seldezo.client.core.ClientSession;

/**
 * The message bar's sign-in button: signs in with the current account.
 */
final class SignInClickListener implements View.OnClickListener {
    private final ClientSession session;

    SignInClickListener(ClientSession session) {
        this.session = session;
    }

    @Override
    public void onClick(View view) {
        session.signIn();
    }
}
