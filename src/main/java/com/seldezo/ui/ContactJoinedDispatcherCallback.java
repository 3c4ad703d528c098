package com.seldezo.ui;

import app.collections.ItemList;
import app.invite.LinkCallback;

/**
 * Receives the invite link GoogleApiAuthenticator asked for and hands it, with the invitation code
 * (key) and the invited users (onSuccess) and channels (onError), to the main thread
 * (UiDispatchTask 0 shares the invitation).
 */
class ContactJoinedDispatcherCallback implements LinkCallback {
    final GoogleApiAuthenticator owner;
    final String key;
    final ItemList onSuccess;
    final ItemList onError;

    ContactJoinedDispatcherCallback(GoogleApiAuthenticator owner, String key, ItemList onSuccess, ItemList onError) {
        this.owner = owner;
        this.key = key;
        this.onSuccess = onSuccess;
        this.onError = onError;
    }

    @Override
    public void onLink(String value) {
        SeldezoBase.getInstance().postToUiThread(new UiDispatchTask(0, this, value));
    }
}
