/*
 * Decodes Speex packets pulled from an AudioSessionListener into 16-bit sample arrays through
 * native calls. writeData starts a SpeexStartThread when no live worker exists. Each decodeSamples
 * call then fetches and decodes one packet, and stop clears running and releases the native
 * decoder. The instance monitor guards the worker, the decode step and the native stop, so none of
 * them overlap.
 */
package com.seldezo.platform.audio;

import app.audio.jitter.AudioSessionListener;

import com.seldezo.client.core.Logger;

public class DecoderSpeex extends DecoderBase
{
	private static final byte[] silentPacket = new byte[] { 0 };
	
	DecoderSpeex()
	{
	}

	private int decodeCount = 0;
	
	boolean lowLatency;
	
	@Override
	public byte[] getData()
	{
		// The same one-byte array is returned on every call, and decodeSamples compares incoming
		// packets against it.
		return silentPacket;
	}
	
	@Override
	protected short[] decodeSamples()
	{
		byte[] encoded = null;
		// Runs once per packet: a null packet returns, a repeated silent packet breaks out, and
		// any other packet ends the loop.
		while (running && (encoded == null))
		{
			AudioSessionListener listener = this.listener;
			encoded = ((listener != null) ? listener.onData(this, context) : null);
			if (encoded == null)
			{
				return null;
			}
			// A repeated silent packet is decoded without data
			if ((encoded.length == 1) && (encoded[0] == silentPacket[0]) && (decodeCount != 0))
			{
				encoded = null;
				break;
			}
		}
		synchronized (this)
		{
			// Checked again under the lock because stop may clear running after the packet was
			// fetched.
			if (!running)
				return null;
			decodeCount++;
			try
			{
				short[] result = nativeDecode(sampleRate, encoded, gain);
				if (levelMeter != null)
				{
					levelMeter.addSamples(result);
				}
				return result;
			}
			catch (Throwable t)
			{
				// Decoding failed; the listener is notified below
			}
		}
		AudioSessionListener listener = this.listener;
		if (listener != null)
			listener.onPause(this, context);
		return null;
	}

	@Override
	public void stop()
	{
		// Cleared before the lock is taken so decodeSamples, which checks it both outside and
		// inside the lock, stops asking for packets.
		running = false;
		synchronized (this)
		{
			worker = null;
			try
			{
				nativeStop(sampleRate);
			}
			catch (Throwable t)
			{
				Logger.logWarning("Failed to stop decoder (speex, " + t.getClass().getName() + ", " + t.getMessage() + ")");
			}
			sampleRate = 0;
		}
		player.stop();
	}

	@Override
	public void setMuted(boolean muted)
	{
		lowLatency = muted;
	}
	
	@Override
	public void writeData(byte[] data, int gain, boolean resample)
	{
		this.gain = gain;
		synchronized (this)
		{
			if ((worker == null) || !worker.isAlive())
			{
				// Resetting the count makes the first silent packet of a new session go to the
				// decoder as real data.
				decodeCount = 0;
				running = true;
				worker = new SpeexStartThread(this, data, gain, resample);
				worker.start();
				return;
			}
		}
		AudioSessionListener listener = this.listener;
		if (listener != null)
			listener.onPause(this, context);
	}
	
	final native int nativeStart(byte[] headerData, int gain);
	private native void nativeStop(int sampleRate);
	private native short[] nativeDecode(int sampleRate, byte[] encoded, int gain);
	final native int nativeGetSampleRate(int sampleRate);
	final native int nativeGetFramesInPacket(int sampleRate);

	@Override
	public String getName() 
	{
		return "speex";
	}
}
