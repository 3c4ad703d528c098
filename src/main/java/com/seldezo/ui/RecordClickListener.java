package com.seldezo.ui;

import android.view.View;

import app.contacts.ContactItem;

/**
 * Shared stateless instance for a row's record button: the contact in the view's tag opens on
 * its talk screen (the normal message list), where a message to it is recorded. Nothing happens
 * without a contact tag or a running App.
 */
public final class RecordClickListener implements View.OnClickListener {
    public static final RecordClickListener INSTANCE = new RecordClickListener();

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
        app.openContact((ContactItem) tag, null, null, MessageListMode.NORMAL);
    }

    private RecordClickListener() {
    }
}
