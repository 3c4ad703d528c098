package com.seldezo.platform.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;

import java.util.ArrayList;

/**
 * Records the phone's microphone (android.media.AudioRecord, 16-bit mono). open starts the
 * capture on a thread of its own, which hands every buffer to the listeners (onData); listeners
 * hear onPosition(sample rate) once the capture runs and onFinished when the microphone fails.
 */
class PhoneRecorder extends AudioDevice {
	private AudioRecord record;
	private final ArrayList<AudioEffect> effects = new ArrayList<AudioEffect>();
	private int sampleRate;
	private int bufferSize;
	private volatile int sampleCount;

	@Override
	public boolean open(int sampleRate, int bufferSize, boolean noiseSuppression, boolean echoCancellation, boolean automaticGain) {
		if (sampleRate <= 0) {
			return false;
		}
		synchronized (this) {
			// Already recording (VOX opened it first): the running capture is kept.
			if (record != null) {
				return this.sampleRate == sampleRate;
			}
		}
		// One buffer is a packet (bufferSize samples), at least 20 ms.
		int samples = Math.max(bufferSize, sampleRate / 50);
		int minSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		int size = Math.max(minSize, samples * 2 * 2);
		AudioRecord created;
		try {
			created = new AudioRecord(echoCancellation ? MediaRecorder.AudioSource.VOICE_COMMUNICATION : MediaRecorder.AudioSource.MIC,
					sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
		} catch (Throwable t) {
			return false;
		}
		if (created.getState() != AudioRecord.STATE_INITIALIZED) {
			created.release();
			return false;
		}
		int session = created.getAudioSessionId();
		try {
			if (noiseSuppression && NoiseSuppressor.isAvailable()) {
				addEffect(NoiseSuppressor.create(session));
			}
			if (echoCancellation && AcousticEchoCanceler.isAvailable()) {
				addEffect(AcousticEchoCanceler.create(session));
			}
			if (automaticGain && AutomaticGainControl.isAvailable()) {
				addEffect(AutomaticGainControl.create(session));
			}
		} catch (Throwable ignored) {
			// the capture runs without the effect
		}
		try {
			created.startRecording();
		} catch (Throwable t) {
			created.release();
			releaseEffects();
			return false;
		}
		synchronized (this) {
			record = created;
			this.sampleRate = sampleRate;
			this.bufferSize = samples;
			sampleCount = 0;
		}
		new Thread(() -> capture(created), "phone record").start();
		return true;
	}

	private void addEffect(AudioEffect effect) {
		if (effect != null) {
			effect.setEnabled(true);
			synchronized (effects) {
				effects.add(effect);
			}
		}
	}

	private void releaseEffects() {
		synchronized (effects) {
			for (AudioEffect effect : effects) {
				effect.release();
			}
			effects.clear();
		}
	}

	private void capture(AudioRecord capture) {
		for (Object listener : copyListeners()) {
			((AudioListener)listener).onPosition(sampleRate);
		}
		short[] buffer = new short[bufferSize];
		while (record == capture) {
			int n;
			try {
				n = capture.read(buffer, 0, buffer.length);
			} catch (Throwable t) {
				n = -1;
			}
			if (record != capture) {
				break;
			}
			if (n < 0) {
				// The microphone failed; listeners are told the recording is over.
				stop();
				ArrayList<AudioListener> list = copyListeners();
				for (AudioListener listener : list) {
					listener.onFinished();
				}
				break;
			}
			if (n == 0) {
				continue;
			}
			short[] data = new short[n];
			System.arraycopy(buffer, 0, data, 0, n);
			sampleCount += n;
			int max = 0;
			for (int i = 0; i < n; i++) {
				max = Math.max(max, Math.abs(data[i]));
			}
			peakLevel = max * 100 / 32768;
			ArrayList<AudioListener> list = copyListeners();
			for (AudioListener listener : list) {
				listener.onData(data);
			}
		}
	}

	/**
	 * Samples recorded since open.
	 */
	@Override
	public int getSampleCount() {
		return sampleCount;
	}

	@Override
	public boolean isActive() {
		return record != null;
	}

	@Override
	public int getSampleRate() {
		return sampleRate;
	}

	@Override
	public void stop() {
		AudioRecord capture;
		synchronized (this) {
			capture = record;
			record = null;
		}
		if (capture != null) {
			try {
				capture.stop();
			} catch (Throwable ignored) {
				// not recording any more
			}
			capture.release();
			releaseEffects();
		}
	}

	@Override
	public void release() {
		stop();
		ArrayList<AudioListener> list = copyListeners();
		for (AudioListener listener : list) {
			listener.onError();
		}
		clearListeners();
	}
}
