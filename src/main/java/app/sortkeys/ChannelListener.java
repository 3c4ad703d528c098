package app.sortkeys;

/**
 * Receives start, stop, idle and progress notifications, and a priority setting.
 */
public interface ChannelListener
{
	void onStart();

	void onProgress(int loss);

	void onStop();

	void onIdle();

	void setPriority(int priority);
}
