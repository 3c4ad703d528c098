package com.seldezo.platform.audio;

import java.util.ArrayList;

public abstract class AudioDevice {
	private final ArrayList listeners = new ArrayList();

	/** Level of the last recorded buffer, percent of full scale (VoxProcessor's voice level). */
	protected volatile int peakLevel;

	public int getPeakLevel() {
		return peakLevel;
	}
	
	public abstract boolean open(int channels, int samplingRate, boolean noiseSuppression, boolean echoCancellation, boolean automaticGain);
	
	public abstract int getSampleCount();
	
	public abstract boolean isActive();
	
	public abstract int getSampleRate();
	
	public abstract void stop();
	
	public abstract void release();

	/**
	 * Adds a listener unless the same instance is already registered.
	 * @param listener AudioListener object.
	 */
	public void addListener(AudioListener listener) {
		// Duplicates are found by identity (==), not equals().
		synchronized (listeners) {
			for (Object o : listeners)
				if (o == listener)
					return;
			listeners.add(listener);
		}
	}

	/**
	 * @return Copy of listeners ArrayList.
	 */
	protected ArrayList copyListeners() {
		synchronized (listeners) {
			return new ArrayList(listeners);
		}
	}

	/**
	 * Removes all registered listeners.
	 */
	protected void clearListeners() {
		synchronized (listeners) {
			listeners.clear();
		}
	}
}
