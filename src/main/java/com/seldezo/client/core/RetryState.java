/*
 * Holds a retry count starting at zero and a last error; the task argument is not used.
 */
package com.seldezo.client.core;

class RetryState {
	int retryCount = 0;
	String lastError = null;

	RetryState(ShareMessagesTask task) {
	}
}
