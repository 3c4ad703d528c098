/*
 * Callback pair that reports a progress percentage and then completion.
 */
package com.seldezo.client.core;

public interface ProgressListener2 {
	void onProgress(int percent);
	void onComplete();
}
