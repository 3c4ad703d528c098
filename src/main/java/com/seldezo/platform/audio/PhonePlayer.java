package com.seldezo.platform.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import app.audio.jitter.AudioEventListener;
import app.collections.PlaybackController;

import com.seldezo.client.core.ServiceLocator;

/**
 * Plays an AudioStream through the phone (android.media.AudioTrack). configure opens the track on
 * the audio router's stream (music on the speaker, voice call on the earpiece), start runs a
 * playback thread that pulls samples from the stream until it hands out null
 * (the stream then hears onFinished) or stop is called. A speed other than 1 goes through
 * SoundTouch; the position (ms played) is reported to the attached AudioEventListener.
 */
public class PhonePlayer implements AudioController {
	private AudioStream source;
	private AudioTrack track;
	private SoundTouch soundTouch;
	private Thread thread;
	private volatile boolean stopped;
	private int channels;
	private int sampleRate;
	private int bits;
	private int volume = 100;
	private double speed = 1.0;
	private boolean looping;
	private String title = "phone playback";
	private volatile int position;
	private AudioEventListener listener;
	private Object listenerTag;

	public PhonePlayer(AudioStream source) {
		this.source = source;
	}

	@Override
	public boolean configure(int channels, int sampleRate, int bits, int bufferMs, boolean lowLatency) {
		// Only 1 or 2 channels, 8 or 16 bits and a positive rate are accepted.
		if (((channels != 1) && (channels != 2)) || ((bits != 8) && (bits != 16)) || (sampleRate <= 0)) {
			return false;
		}
		int channelConfig = (channels == 2) ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
		int encoding = (bits == 16) ? AudioFormat.ENCODING_PCM_16BIT : AudioFormat.ENCODING_PCM_8BIT;
		int minSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, encoding);
		// The track holds two packets (bufferMs each), or one when low latency is asked for.
		int wanted = (int)((long)sampleRate * channels * (bits / 8) * Math.max(bufferMs, 20) / 1000) * (lowLatency ? 1 : 2);
		int size = Math.max(minSize, wanted);
		AudioTrack created;
		try {
			PlaybackController router = ServiceLocator.getRoster();
			created = new AudioTrack((router != null) ? router.getTimeout() : AudioManager.STREAM_MUSIC, sampleRate, channelConfig, encoding, size, AudioTrack.MODE_STREAM);
		} catch (Throwable t) {
			return false;
		}
		if (created.getState() != AudioTrack.STATE_INITIALIZED) {
			created.release();
			return false;
		}
		synchronized (this) {
			release();
			track = created;
			this.channels = channels;
			this.sampleRate = sampleRate;
			this.bits = bits;
			position = 0;
		}
		created.setVolume(volume / 100f);
		return true;
	}

	@Override
	public void start() {
		synchronized (this) {
			if ((track == null) || ((thread != null) && thread.isAlive())) {
				return;
			}
			stopped = false;
			thread = new Thread(this::play, title);
			thread.start();
		}
	}

	private void play() {
		AudioTrack track = this.track;
		AudioStream source = this.source;
		if ((track == null) || (source == null)) {
			return;
		}
		boolean ended = false;
		long written = 0;
		try {
			// No onStarted: a wave file's reader (AlertPlayer) takes it, as onFinished, for the end of the sound.
			track.play();
			while (!stopped) {
				if (bits == 16) {
					short[] samples = source.readSamples();
					if (samples == null) {
						ended = true;
						samples = flushSpeed();
					} else {
						samples = applySpeed(samples);
					}
					if ((samples != null) && (samples.length > 0)) {
						track.write(samples, 0, samples.length);
						written += samples.length;
					}
				} else {
					byte[] samples = source.getHeader();
					if (samples == null) {
						ended = true;
					} else if (samples.length > 0) {
						track.write(samples, 0, samples.length);
						written += samples.length;
					}
				}
				// Position in ms of what was handed to the track, e.g. 16000 samples of 8 kHz
				// mono are 2000 ms.
				notifyPosition((int)(written * 1000 / ((long)sampleRate * channels)));
				if (ended) {
					break;
				}
			}
			// In stream mode stop lets the track play out what it holds.
			track.stop();
		} catch (Throwable t) {
			ended = true;
		}
		if (stopped) {
			// stop came while this thread played: the track goes with it
			release();
		} else if (ended) {
			source.onFinished();
		}
	}

	private short[] applySpeed(short[] samples) {
		if (speed == 1.0) {
			return samples;
		}
		SoundTouch st = soundTouch;
		if (st == null) {
			st = new SoundTouch();
			st.applySampleRate(sampleRate);
			st.setChannels(channels);
			soundTouch = st;
		}
		st.setTempo(speed);
		return st.processSamples(samples);
	}

	private short[] flushSpeed() {
		SoundTouch st = soundTouch;
		if (st == null) {
			return null;
		}
		st.flush();
		return st.processSamples(new short[0]);
	}

	@Override
	public void stop() {
		stopped = true;
		AudioTrack track = this.track;
		if (track != null) {
			try {
				track.pause();
				track.flush();
				track.stop();
			} catch (Throwable ignored) {
				// the track was never started or is released
			}
		}
		if (!isPaused()) {
			release();
		}
	}

	@Override
	public void reset() {
		listener = null;
		listenerTag = null;
		source = null;
		if (!isPaused()) {
			release();
		}
	}

	@Override
	public synchronized void release() {
		if (track != null) {
			track.release();
			track = null;
		}
		if (soundTouch != null) {
			soundTouch.dispose();
			soundTouch = null;
		}
	}

	@Override
	public boolean isPaused() {
		Thread thread = this.thread;
		return (thread != null) && thread.isAlive();
	}

	@Override
	public void setVolume(int volume) {
		this.volume = volume;
		AudioTrack track = this.track;
		if (track != null) {
			track.setVolume(volume / 100f);
		}
	}

	@Override
	public int getPosition() {
		return position;
	}

	@Override
	public void seek(int position) {
		// A stream plays forward only: the position counts on from the given value.
		this.position = position;
	}

	@Override
	public void setSpeed(double speed) {
		this.speed = (speed > 0) ? speed : 1.0;
	}

	@Override
	public void flush() {
		AudioTrack track = this.track;
		if (track != null) {
			track.flush();
		}
	}

	@Override
	public void setTitle(String title) {
		if (title != null) {
			this.title = title;
		}
	}

	@Override
	public void setLooping(boolean looping) {
		this.looping = looping;
	}

	@Override
	public void attachCallback(AudioEventListener listener, Object tag) {
		listenerTag = tag;
		this.listener = listener;
	}

	private void notifyPosition(int position) {
		this.position = position;
		Object tag = listenerTag;
		AudioEventListener listener = this.listener;
		if (listener != null) {
			listener.onEvent(position, tag);
		}
	}
}
