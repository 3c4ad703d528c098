package com.seldezo.platform.audio;

import app.audio.jitter.AudioEventListener;
import app.audio.jitter.AudioLevelMeter;
import app.audio.jitter.AudioSession;
import app.audio.jitter.AudioSessionListener;
import app.sortkeys.SortableItem;

/**
 * Base of the native decoders (Speex, AMR, Opus). writeData starts a decoder thread of the
 * subclass, which starts the native decoder (its handle is kept in sampleRate and passed to every
 * native call) and configures the player; start plays. The player pulls decoded samples through
 * readSamples, which runs the subclass's decodeSamples; that in turn pulls packets from the
 * listener (onData). The listener hears: onError = decoder ready, onStop = it could not start,
 * onResume = playback runs, onStart = playback reached the end, onPause = decoding failed.
 */
public abstract class DecoderBase implements AudioSession, AudioStream {
	/** Native decoder handle (0 = none). */
	int sampleRate;
	int gain;
	volatile boolean running;
	Thread worker;
	Object context;
	volatile AudioSessionListener listener;
	/** Measures the decoded audio when the start was asked to; isStarted then tells of clipping. */
	AudioLevelMeter levelMeter;
	int framesPerPacket = 1;
	/** Frames of 20 ms in one packet, from setPosition (the packet length in ms). */
	int packetSize;
	AudioController player = new PhonePlayer(this);
	private int volume = 100;
	private double speed = 1.0;
	private int priority;
	private boolean active;
	private String tag;
	private int decodedPackets;

	int getHandle() {
		return sampleRate;
	}

	void setHandle(int handle) {
		sampleRate = handle;
	}

	protected abstract short[] decodeSamples();

	// ---- AudioStream: the player's source

	@Override
	public short[] readSamples() {
		short[] samples = decodeSamples();
		if (samples != null) {
			decodedPackets++;
		}
		return samples;
	}

	/**
	 * 8-bit unsigned samples of the decoded audio, for a player configured with 8 bits.
	 */
	@Override
	public byte[] getHeader() {
		short[] samples = readSamples();
		if (samples == null) {
			return null;
		}
		byte[] result = new byte[samples.length];
		for (int i = 0; i < samples.length; i++) {
			result[i] = (byte)((samples[i] >> 8) + 128);
		}
		return result;
	}

	@Override
	public void onStarted() {
		AudioSessionListener listener = this.listener;
		if (listener != null) {
			listener.onResume(this, context);
		}
	}

	@Override
	public void onFinished() {
		AudioSessionListener listener = this.listener;
		if (listener != null) {
			listener.onStart(this, context);
		}
	}

	@Override
	public void onStopped() {
		onFinished();
	}

	// ---- AudioSession

	@Override
	public void setVolume(int value) {
		volume = value;
		player.setVolume(value);
	}

	@Override
	public void setPriority(int priority) {
		this.priority = priority;
	}

	/**
	 * True when the decoded audio was measured and clipped.
	 */
	@Override
	public boolean isStarted() {
		AudioLevelMeter meter = levelMeter;
		return (meter != null) && meter.isClipping();
	}

	@Override
	public void setActive(boolean active) {
		this.active = active;
	}

	@Override
	public void setContext(Object context) {
		this.context = context;
	}

	@Override
	public Object getContext() {
		return context;
	}

	/**
	 * The playback speed (1 = normal).
	 */
	@Override
	public void setGain(double gain) {
		speed = gain;
		player.setSpeed(gain);
	}

	/**
	 * A label for the player (the sender's name).
	 */
	@Override
	public void setName(String name) {
		tag = name;
		player.setTitle(name);
	}

	/**
	 * Plays through the phone without a codec item, through that wearable with one.
	 */
	@Override
	public void setCodec(SortableItem codec) {
		AudioController previous = player;
		player = (codec == null) ? new PhonePlayer(this) : new WearablePlayer(this, codec);
		previous.reset();
		player.setVolume(volume);
		player.setSpeed(speed);
		if (tag != null) {
			player.setTitle(tag);
		}
	}

	@Override
	public void setListener(AudioSessionListener listener) {
		this.listener = listener;
	}

	@Override
	public void start() {
		player.start();
	}

	/**
	 * Stops the player; start plays on from where it stopped.
	 */
	@Override
	public void pause() {
		player.stop();
	}

	/**
	 * Drops the audio queued in the player and counts the packets from 0 again (the message plays
	 * again from its first packet).
	 */
	@Override
	public void reset() {
		decodedPackets = 0;
		player.flush();
	}

	@Override
	public void start2() {
		start();
	}

	/**
	 * True while a started decoder runs.
	 */
	@Override
	public boolean isPaused() {
		return running;
	}

	@Override
	public void flush() {
		player.flush();
	}

	/**
	 * Packets decoded since the start.
	 */
	@Override
	public int getBufferedCount() {
		return decodedPackets;
	}

	@Override
	public void setPosition(int value) {
		packetSize = value / 20;
	}

	/**
	 * Milliseconds played.
	 */
	@Override
	public int getPosition() {
		return player.getPosition();
	}

	@Override
	public void notifyEvent(AudioEventListener eventListener, Object message) {
		player.attachCallback(eventListener, message);
	}

	@Override
	public String toString() {
		return getName() + " decoder" + ((tag != null) ? " (" + tag + ")" : "");
	}
}
