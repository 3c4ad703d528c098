package com.seldezo.platform.audio;

import app.audio.jitter.AudioEventListener;

/**
 * A player that pulls samples from an AudioStream and sends them to an output (the phone's
 * speaker: PhonePlayer; a wearable: WearablePlayer). configure sets the output up, start begins
 * playback on a thread of its own, stop ends it; isPaused is true while that thread plays.
 */
public interface AudioController {
	boolean configure(int channels, int sampleRate, int bits, int bufferMs, boolean lowLatency);

	void start();

	void stop();

	void reset();

	boolean isPaused();

	void setVolume(int volume);

	int getPosition();

	void seek(int position);

	void setSpeed(double speed);

	void release();

	void flush();

	void setTitle(String title);

	void setLooping(boolean looping);

	void attachCallback(AudioEventListener listener, Object tag);
}
