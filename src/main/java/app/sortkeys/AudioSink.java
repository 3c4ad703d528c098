package app.sortkeys;

/**
 * Accepts samples as short arrays (queueAudio), the rate they come at (onRateReady) and the end of
 * the wait for them (cancelTimer).
 */
public interface AudioSink
{
	void onRateReady(int inputSampleRate);

	void queueAudio(short[] data);

	void cancelTimer();
}
