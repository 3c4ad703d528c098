/*
 * Callback that receives integer progress values and a final completion signal.
 */
package com.seldezo.client.core;

public interface ProgressListener {
	void onDone();
	void onValue(int value);
}
