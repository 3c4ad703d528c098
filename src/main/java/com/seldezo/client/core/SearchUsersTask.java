package com.seldezo.client.core;

import app.collections.ItemList;
import app.contacts.User;
import app.roster.sort.ContactGroup;

import com.seldezo.client.core.events.ContactsEvent;
import com.seldezo.platform.ObjectList;

/**
 * Looks up users by name (FindUsernameTask) and posts the users found (one User per found
 * username, as the add-user screen lists them) as a ContactsEvent.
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
        ItemList found = task.getFoundUsers();
        ItemList users = new ObjectList();
        for (int i = 0; i < found.size(); i++) {
            users.add(new User(((ContactGroup) found.get(i)).getPrimaryEntry()));
        }
        client.postEvent(new ContactsEvent(users, false));
    }
}
