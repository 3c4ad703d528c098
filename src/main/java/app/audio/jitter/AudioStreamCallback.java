/*
 * Receives a stream's lifecycle events and its data as buffer, offset and count.
 */
package app.audio.jitter;

public interface AudioStreamCallback {

	void onStart();

	void onStop();

	void onData(byte[] data, int offset, int count);

	void onPause();

	void onError();

	void onResume();

	void onClose();
}
