package com.seldezo.ui;

import com.seldezo.client.core.ClientSession;
import com.seldezo.platform.AppServices;

import app.contacts.ContactItem;

/**
 * The conversation part of a contact's screen: its history panel and the dialogs the history
 * opens (delete one or more messages, clear the history).
 */
final class ChatFragment {

    private ChatFragment() {
    }

    /**
     * Owner of the history dialogs of one conversation: the dialogs show through the outer history
     * panel, and their tasks act on the conversation the panel shows.
     */
    static class Host implements DialogOwner {
        final HistoryPanel outer;

        Host(HistoryPanel outer) {
            this.outer = outer;
        }

        @Override
        public ClientSession getClientSession() {
            return AppServices.getClient();
        }

        /**
         * The id of the contact whose conversation the panel shows, or null when it shows none.
         */
        String getCurrentId() {
            ContactItem contact = outer.getSession();
            return (contact != null) ? contact.getId() : null;
        }
    }
}
