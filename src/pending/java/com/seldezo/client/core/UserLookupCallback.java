package com.seldezo.client.core;

import app.core.model.Profile;

/**
 * A user lookup (add-user screen): it starts, then ends with the user name found and its user
 * and channel profiles, or with an error.
 */
public abstract class UserLookupCallback {
	public abstract void onStart();

	public abstract void onResult(String username, Profile user, Profile channel);

	public abstract void onError();
}
