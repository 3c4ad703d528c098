/*
 * Wraps a native tempo-changing instance held by an integer handle. Callers set the sample rate,
 * channels and tempo, pass sample arrays through processSamples and flush, and dispose frees the
 * instance and zeroes the handle.
 */
package com.seldezo.platform.audio;

class SoundTouch
{
	private int handle;
	
	public SoundTouch()
	{
		handle = newInstance();
	}
	public void dispose()
	{
		deleteInstance(handle);
		handle = 0;
	}
	public void flush()
	{
		flush(handle);
	}
	public void applySampleRate(int sampleRate)
	{
		setSampleRate(handle, sampleRate);
	}
	public short[] processSamples(short[] data)
	{
		return changeTempo(handle, data);
	}
	public void setTempo(double tempo)
	{
		setTempo(handle, tempo);
	}
	public void setChannels(int channels)
	{
		setChannels(handle, channels);
	}

	private static native int newInstance();
	private native void deleteInstance(int instance);
	private native void setSampleRate(int instance, int sampleRate);
	private native void setChannels(int instance, int channels);
	private native void setTempo(int instance, double tempo);
	private native void flush(int instance);
	private native short[] changeTempo(int instance, short[] data);
}
