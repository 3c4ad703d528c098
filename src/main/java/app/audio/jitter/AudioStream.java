/*
 * Declares an audio stream that is started, stopped and reset, and takes a callback, codec and
 * flags. It reports its format, direction, channels, rate, buffer size and state, and reads bytes
 * or writes 16-bit samples.
 */
package app.audio.jitter;

import app.sortkeys.SortableItem;
import com.seldezo.platform.audio.AudioDevice;
import com.seldezo.platform.audio.AudioFormatInfo;

public interface AudioStream {
	void setCallback(AudioStreamCallback callback);

	void stop();

	AudioFormatInfo getSource();

	int getDirection();

	int getId();

	int getFormat();

	int getChannels();

	boolean isRunning();

	boolean setFlag(int flag, boolean value);

	AudioDevice createEncoder(SortableItem codec);

	boolean isOpen();

	void setCodec(SortableItem codec);

	int getSampleRate();

	void reset();

	String getName();

	int getBufferSize();

	byte[] readBytes();

	void start();

	void writeSamples(short[] data);

	int getState();
}
