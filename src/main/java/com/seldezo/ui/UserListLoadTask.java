/*
 * Builds a user list activity's items from the contacts, users and groups chosen at construction,
 * then posts the result to the activity with postRunnable. The posted step puts the items into the
 * existing adapter or a new one, shows either the list or the empty view, and keeps the toolbar
 * visible while refreshCount shows that other loads are still outstanding.
 */
package com.seldezo.ui;

import android.view.View;

import app.collections.BackgroundTask;
import app.collections.ItemList;

class UserListLoadTask extends BackgroundTask {
    UserListLoadTask(UserListActivity activity, String name,
                     boolean contacts, boolean users, boolean channels) {
        super(name);
        this.activity = activity;
        this.includeContacts = contacts;
        this.includeUsers = users;
        this.includeGroups = channels;
    }

    final UserListActivity activity;
    final boolean includeContacts;
    final boolean includeUsers;
    final boolean includeGroups;

    @Override
    protected void execute() {
        final ItemList items = activity.loadItems(
                activity.ensureContentView(),
                includeContacts,
                includeUsers,
                includeGroups);
        SeldezoBase.getInstance().postRunnable(new Runnable() {
            @Override
            public void run() {
                // The count is decremented before the alive check, so a finished load is counted
                // even when the activity is gone.
                --activity.refreshCount;
                if (!activity.isAlive()) {
                    return;
                }
                ContactListAdapter adapter = activity.getAdapter();
                if (adapter != null) {
                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();
                } else {
                    adapter = new ContactListAdapter();
                    adapter.setItems(items);
                    activity.setAdapter(adapter);
                }
                activity.getListView().setVisibility(((items != null) && (!items.empty())) ? View.VISIBLE : View.GONE);
                activity.getEmptyView().setVisibility(((items == null) || items.empty()) ? View.VISIBLE : View.GONE);
                activity.setToolbarVisible(activity.refreshCount > 0);
            }
        }, 0);
    }
}
