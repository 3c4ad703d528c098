package com.seldezo.platform.audio;

/**
 * The source an AudioController plays from: it hands out the samples (16-bit through readSamples,
 * 8-bit through getHeader; null = no more) and hears when playback started, ran to its end or
 * was stopped.
 */
public interface AudioStream {
	byte[] getHeader();

	short[] readSamples();

	void onStarted();

	void onFinished();

	void onStopped();
}
