package com.seldezo.platform.audio;

import app.audio.jitter.AudioSessionListener;

import com.seldezo.client.core.Logger;

/**
 * Decodes Opus packets pulled from the listener; writeData starts the decoder on an
 * OpusStartThread, which reads the frame size and frames per packet from the header.
 */
public class DecoderOpus extends DecoderBase
{
	/**
	 * An empty packet stands for a lost one: the native decoder conceals one packet's length.
	 */
	private static final byte[] silentPacket = new byte[0];

	DecoderOpus()
	{
	}

	boolean lowLatency;

	/** Frame length in ms, from the header. */
	int frameSize;

	@Override
	public byte[] getData()
	{
		return silentPacket;
	}

	@Override
	protected short[] decodeSamples()
	{
		byte[] encoded = null;
		if (running)
		{
			AudioSessionListener listener = this.listener;
			encoded = ((listener != null) ? listener.onData(this, context) : null);
			if (encoded == null)
			{
				return null;
			}
		}
		// Shares the lock with stop so the native decoder is not stopped mid-decode.
		synchronized (this)
		{
			if (!running)
				return null;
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
				Logger.logWarning("Failed to stop decoder (opus, " + t.getClass().getName() + ", " + t.getMessage() + ")");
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
			// A new worker starts only when none is alive; otherwise the listener is paused.
			if ((worker == null) || !worker.isAlive())
			{
				running = true;
				worker = new OpusStartThread(this, data, resample);
				worker.start();
				return;
			}
		}
		AudioSessionListener listener = this.listener;
		if (listener != null)
			listener.onPause(this, context);
	}

	final native int nativeStart(byte[] header);
	private native void nativeStop(int sampleRate);
	private native short[] nativeDecode(int sampleRate, byte[] encoded, int gain);
	final native int nativeGetSampleRate(int sampleRate);
	final native int nativeGetFramesInPacket(int sampleRate);
	final native int nativeGetFrameSize(int sampleRate);

	@Override
	public String getName()
	{
		return "opus";
	}
}
