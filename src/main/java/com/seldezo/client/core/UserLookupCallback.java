package com.seldezo.client.core;

import app.picture.cache.Contact;

/**
 * A user lookup (add-user screen): it starts, then ends with the user name found and its user
 * and channel profiles (picture-cache contacts), or with an error.
 */
public abstract class UserLookupCallback {
	public abstract void onStart();

	public abstract void onResult(String username, Contact user, Contact channel);

	public abstract void onError();
}
