package com.seldezo.client.core;

import com.seldezo.client.core.events.ContactsEvent;

/**
 * Looks up users by name (FindUsernameTask) and posts what was found as a ContactsEvent.
 */
public class SearchUsersTask implements Runnable {
    private final ClientSession client;
    private final String query;

    public SearchUsersTask(ClientSession client, String query) {
        this.client = client;
        this.query = query;
    }

    @Override
    public void run() {
        FindUsernameTask task = new FindUsernameTask(client, query);
        task.run();
        client.postEvent(new ContactsEvent(task.getFoundUsers(), false));
    }
}
