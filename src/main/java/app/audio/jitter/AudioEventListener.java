/*
 * Callback that receives an integer event id and an untyped data object.
 */
package app.audio.jitter;

public interface AudioEventListener {

	void onEvent(int eventId, Object data);
}
