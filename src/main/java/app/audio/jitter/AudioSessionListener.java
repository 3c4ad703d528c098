/*
 * Receives a session's lifecycle and error callbacks along with its context object; onData is the
 * only callback that returns bytes.
 */
package app.audio.jitter;

public interface AudioSessionListener {

	void onStop(AudioSession session, Object context);
	void onResume(AudioSession session, Object context);
	void onStart(AudioSession session, Object context);
	void onPause(AudioSession session, Object context);
	byte[] onData(AudioSession session, Object context);
	void onError(AudioSession session, Object context);
}
