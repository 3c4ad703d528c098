package com.seldezo.platform.audio;

import app.collections.BackgroundTask;

import java.util.ArrayList;

/**
 * The capture loop of a WearableAudioRecorder: takes the audio the wearable queues, converts it
 * from the wearable's rate to the rate asked for, and hands it to the recorder's listeners in
 * buffers of bufferSize samples, until the recorder is released.
 */
class WearableRecordTask extends BackgroundTask
{
	final WearableAudioRecorder owner;
	final int sampleRate;

	WearableRecordTask(WearableAudioRecorder owner, String title, int sampleRate)
	{
		super(title);
		this.owner = owner;
		this.sampleRate = sampleRate;
	}

	@Override
	protected void execute()
	{
		boolean ready;
		synchronized (owner)
		{
			owner.prepared = true;
			ready = owner.wearableReady;
		}
		// The wearable reported its rate before the capture ran: listeners hear it now.
		if (ready)
		{
			new PrepareRecordTask(owner, "prepare record ready").start();
		}
		AudioConverter converter = null;
		int converterRate = 0;
		try
		{
			while (true)
			{
				short[] data;
				synchronized (owner.audioQueue)
				{
					while ((owner.listener != null) && owner.audioQueue.isEmpty())
					{
						try
						{
							owner.audioQueue.wait();
						}
						catch (InterruptedException e)
						{
							return;
						}
					}
					// release clears the listener and wakes this loop
					if (owner.listener == null)
						return;
					data = (short[])owner.audioQueue.poll();
				}
				if ((data == null) || (data.length == 0))
					continue;
				int inputRate = owner.inputSampleRate;
				if ((inputRate > 0) && (inputRate != sampleRate))
				{
					if ((converter == null) || (converterRate != inputRate))
					{
						if (converter != null)
							converter.close();
						converter = new AudioConverter(inputRate, sampleRate);
						converterRate = inputRate;
					}
					data = converter.convert(data);
					if (data == null)
						continue;
				}
				deliver(data);
			}
		}
		finally
		{
			if (converter != null)
				converter.close();
		}
	}

	/**
	 * Fills the recorder's buffer; each full one goes to the listeners.
	 */
	private void deliver(short[] data)
	{
		short[] buffer = owner.buffer;
		for (short sample : data)
		{
			buffer[owner.frameCount++] = sample;
			if (owner.frameCount == buffer.length)
			{
				owner.frameCount = 0;
				short[] full = new short[buffer.length];
				System.arraycopy(buffer, 0, full, 0, buffer.length);
				owner.sampleCount += full.length;
				ArrayList<AudioListener> list = owner.copyListeners();
				for (AudioListener listener : list)
				{
					listener.onData(full);
				}
			}
		}
	}
}
