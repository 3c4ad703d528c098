package app.sortkeys;

/**
 * Accepts samples as short arrays, with volume and start control.
 */
public interface AudioSink
{
	void setVolume(int value);

	void write(short[] samples);

	void start();
}
