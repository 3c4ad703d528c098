package com.seldezo.ui;

import android.view.View;

import app.contacts.ContactItem;

/**
 * Shared stateless instance for a row's history button: the contact in the view's tag opens in
 * its message history. Nothing happens without a contact tag or a running App.
 */
public final class HistoryClickListener implements View.OnClickListener {
    public static final HistoryClickListener INSTANCE = new HistoryClickListener();

    @Override
    public final void onClick(View view) {
        Object tag = view.getTag();
        if (!(tag instanceof ContactItem)) {
            return;
        }
        App app = App.getInstance();
        if (app == null) {
            return;
        }
        app.openContact((ContactItem) tag, null, null, MessageListMode.HISTORY);
    }

    private HistoryClickListener() {
    }
}
