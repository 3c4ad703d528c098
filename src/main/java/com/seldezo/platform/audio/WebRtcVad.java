/*
 * Wraps a native voice activity detector: setMode forwards the mode, and processFrame passes
 * length samples starting at startIndex and returns the native result.
 */
package com.seldezo.platform.audio;

class WebRtcVad 
{
	private int handle;
	
	public WebRtcVad()
	{
		handle = newInstance();
	}
	public void setMode(int mode)
	{
		setMode(handle, mode);
	}
	public int processFrame(short[] samples, int startIndex, int length)
	{
		return process(handle, samples, startIndex, length);
	}

	private static native int newInstance();
	private native void setMode(int handle, int vad_mode);
	private native int process(int handle, short[] samples, int startIndex, int length);
}
