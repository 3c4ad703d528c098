package com.seldezo.client.core;

/** Hears how an operation of the client ended: done, or failed with an error code. */
public interface OperationListener {
	void onError(int error);

	void onSuccess();
}
