package com.seldezo.client.core;

/** The end of a session request: done, or failed with the error text. */
public abstract class SessionCallback {
	public abstract void onFailure(String err);

	public abstract void onSuccess();
}
