/*
 * Receives state codes and progress positions reported by StreamBuffer.
 */
package app.picture.cache;

public interface ProgressListener {
	void onStateChanged(int state);
	void onProgress(int state, int pos, int len);
}
