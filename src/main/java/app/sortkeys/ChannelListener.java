package app.sortkeys;

/**
 * What a wearable reports to the player that plays through it: ready, the position played, the
 * durations it queued, and the end (finish) or failure (abort) of playback.
 */
public interface ChannelListener
{
	void onReady();

	void notifyPosition(int position);

	void abort();

	void finish();

	void enqueue(int duration);
}
