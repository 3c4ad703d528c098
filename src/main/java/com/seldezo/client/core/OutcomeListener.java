/*
 * Callback pair that reports whether an operation succeeded or failed.
 */
package com.seldezo.client.core;

public interface OutcomeListener {
	void onSuccess();
	void onFailure();
}
