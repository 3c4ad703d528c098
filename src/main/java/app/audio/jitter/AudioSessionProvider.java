/*
 * Opens audio streams by channel count with a sample rate or a source format, and reports session
 * limits, counts and names.
 */
package app.audio.jitter;

import com.seldezo.platform.audio.AudioFormatInfo;

public interface AudioSessionProvider {
	AudioStream openStream(int channels, int sampleRate);
	AudioStream openStreamWithSource(int channels, AudioFormatInfo source);
	int getMaxSessions();
	int getActiveCount();
	int getSessionCount();
	String getSessionName(int channel);
	AudioSession getSession(int channels);
}
