/*
 * Background task that chooses between two callbacks for a contact request and posts the chosen
 * one to a dispatcher. A pending login selects onAllowed. Otherwise, a type-0 request can still
 * select it through a visibility check against a message history that is not yet loaded.
 */
package com.seldezo.client.core;

import app.contacts.ContactItem;
import app.history.MessageHistory;
import app.collections.BackgroundTask;

class PermissionCheckTask extends BackgroundTask {
    final ClientSession
            client;
    final ContactItem
            request;
    final int
            options;
    final Dispatcher
            dispatcher;
    final Runnable
            onAllowed;
    final Runnable
            onDenied;

    PermissionCheckTask(ClientSession client, String name, ContactItem request,
            int options, Dispatcher dispatcher, Runnable onAllowed, Runnable onDenied)
    {
        super(name);
        this.client = client;
        this.request = request;
        this.options = options;
        this.dispatcher = dispatcher;
        this.onAllowed = onAllowed;
        this.onDenied = onDenied;
    }

    @Override
    public void execute() {
        // Stays false for a null request, so onDenied is posted.
        boolean async = false;
        ContactItem request = this.request;
        if (request != null) {
            if (this.client.isLoginPending()) {
                async = true;
            } else {
                MessageHistory history = this.client.messageStore;
                // The history check runs only when the store exists, is not loaded yet and the
                // request's type is 0; every other case falls through to onDenied.
                if ((history != null) && (!history.isLoaded()) && (this.request.getType() == 0)) {
                    async = history.checkVisible(512, this.request, this.options);
                }
            }
        }

        // Exactly one of the two callbacks is posted on each run.
        dispatcher.post(async ? onAllowed : onDenied);
    }
}
