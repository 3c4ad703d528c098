/*
 * Declares a controllable audio session. It covers lifecycle calls (start, start2, pause, stop,
 * reset, flush), level settings (volume, gain, mute, priority), codec, name and context settings,
 * and data reads and writes, and it reports to an AudioSessionListener.
 */
package app.audio.jitter;

import app.sortkeys.SortableItem;

public interface AudioSession {

	void setVolume(int value);

	void setPriority(int priority);

	boolean isStarted();

	byte[] getData();

	void setActive(boolean active);

	void setContext(Object context);

	void setGain(double gain);

	Object getContext();

	void setMuted(boolean muted);

	void writeData(byte[] data, int offset, boolean last);

	void setName(String name);

	String getName();

	void setCodec(SortableItem codec);

	void setListener(AudioSessionListener listener);

	void stop();

	void start();

	boolean isPaused();

	void flush();

	int getBufferedCount();

	void setPosition(int value);

	int getPosition();

	void notifyEvent(AudioEventListener eventListener, Object message);

	void start2();

	void pause();

	void reset();
}
