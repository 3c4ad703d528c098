package com.seldezo.client.core;

/**
 * Reports the outcome of an operation as success or failure.
 */
public interface StateListener4 {
	void onSuccess();
	void onFailure();
}
