/*
 * Single-method callback invoked when some operation has finished.
 */
package com.seldezo.ui;

public interface DoneCallback {
	void onDone();
}
