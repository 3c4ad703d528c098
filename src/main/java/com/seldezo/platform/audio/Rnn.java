/*
 * Wraps a native instance, created with an aggressiveness level, that scores voice activity and
 * denoises 16-bit sample buffers; close frees it and zeroes the handle.
 */
package com.seldezo.platform.audio;

public class Rnn 
{
	private int handle;
	
	public Rnn(int aggressiveness)
    {
		handle = newInstance(aggressiveness);
    }
	
	public void close()
	{
	    deleteInstance(handle);
	    handle = 0;
	}
	
	public float getVoiceActivity(short[] buffer)
	{
		return calculateVoiceActivity(handle, buffer);
	}

	public short[] denoise(short[] buffer)
	{
		// Null or empty buffers come back unchanged without a native call, and no echo buffer is
		// passed.
		if ((buffer == null) || (buffer.length == 0))
			return buffer;
		return denoise(handle, buffer, null);
	}

	private static native int newInstance(int aggressiveness);
	private native void deleteInstance(int instance);
	private native float calculateVoiceActivity(int instance, short[] buffer);
	private native short[] denoise(int instance, short[] buffer, float[] echoBuffer);
}
