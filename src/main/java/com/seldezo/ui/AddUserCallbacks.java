/*
 * Bridges a user lookup to the add-user screen: start and error are handed to the UI thread as
 * runnables, and a result starts a second, remote lookup of the same username.
 */
package com.seldezo.ui;

import app.core.data.remote.RemoteLookup;
import app.picture.cache.Contact;

import com.seldezo.client.core.UserLookupCallback;
import com.seldezo.platform.packages.AppPackage;

class AddUserCallbacks extends UserLookupCallback {
    final AddUserActivity activity;

    AddUserCallbacks(AddUserActivity addUserActivity) {
        this.activity = addUserActivity;
    }

    @Override
    public void onStart() {
        this.activity.runOnUiThread(new AddUserStartRunnable(this));
    }

    @Override
    public void onResult(String username, Contact user, Contact channel) {
        // This runs on whatever thread delivers the result. The API key is read from a string
        // resource found by name at runtime. The found user and channel travel on inside
        // AddUserResultCallback together with the client's language setting.
        new RemoteLookup(new AppPackage(this.activity.getPackageName()), this.activity.getString(this.activity.getResources().getIdentifier("google_api_key", "string", this.activity.getPackageName()))).lookup(username, RemoteLookup.Type.USER, new AddUserResultCallback(this, username, user, channel), ClientProvider.getClient().getSettings().getLanguage());
    }

    @Override
    public void onError() {
        this.activity.runOnUiThread(new AddUserErrorRunnable(this));
    }
}
