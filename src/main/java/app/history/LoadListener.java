/*
 * Callback for CacheLoader, told whether loading a RecordingInfo succeeded.
 */
package app.history;

public interface LoadListener {
	void onResult(boolean success, RecordingInfo entry);
}
