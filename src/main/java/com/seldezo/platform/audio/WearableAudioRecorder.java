/*
 * Records audio from a wearable. open validates its arguments, allocates the sample buffer, starts
 * a timer and a WearableRecordTask, and tells the SortableItem listener to start. Incoming sample
 * arrays go into audioQueue, whose monitor is notified on each add and on release. The pending
 * timer is settled by onRateReady, cancelTimer or onUpdate, whichever first finds timerId non-zero
 * and clears it under the instance lock.
 */
package com.seldezo.platform.audio;

import app.sortkeys.AudioSink;
import app.sortkeys.SortableItem;
import app.collections.ProgressCallback;

import com.seldezo.platform.PowerManagerImpl;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;

public class WearableAudioRecorder extends AudioDevice implements AudioSink, ProgressCallback
{
	int bufferSize;
	int sampleRate;
	boolean stereo;
	
	/**
	 * Its own monitor is used for notification, separate from the instance lock that guards
	 * timerId.
	 */
	final ConcurrentLinkedQueue audioQueue = new ConcurrentLinkedQueue();
	int inputSampleRate;
	short[] buffer;
	int frameCount;
	int sampleCount;
	SortableItem listener;
	boolean wearableReady;
	boolean prepared;

	@Override
	public boolean isActive()
	{
		return false;
	}

	@Override
	public int getSampleCount()
	{
		return sampleCount;
	}

	@Override
	public int getSampleRate()
	{
		return sampleRate;
	}
	
	public WearableAudioRecorder(SortableItem listener)
	{
		this.listener = listener;
	}
	
	@Override
	public void stop()
	{
		SortableItem listener = this.listener;
		if (listener != null)
			listener.onStop();
	}

	@Override
	public void release()
	{
		SortableItem listener = this.listener; // Will silence any feedback in onStop() event
		this.listener = null;
		synchronized (audioQueue)
		{
			// Wakes any thread waiting on the queue without adding data.
			audioQueue.notifyAll();
		}
		if (listener != null)
			listener.onReset();
		ArrayList<AudioListener> list = copyListeners();
		for (AudioListener item : list)
		{
			item.onError();
		}
		clearListeners();
	}

	@Override
	public boolean open(int sampleRate, int bufferSize, boolean needsSix, boolean offmode, boolean noGain)
	{
		SortableItem listener = this.listener;
		if ((listener == null) || (bufferSize <= 0) || (sampleRate <= 0))
			return false;
		
		this.bufferSize = bufferSize;
		buffer = new short[bufferSize];
		
		this.sampleRate = sampleRate;
		inputSampleRate = sampleRate;
		stereo = needsSix;
		synchronized (this)
		{
			// The id is stored under the same lock that onRateReady, cancelTimer and onUpdate
			// check, so none of them sees a half-set id.
			timerId = PowerManagerImpl.getInstance().startTimer(2000L, 0L, this, "wearable record start");
		}
		listener.onStart();
		new WearableRecordTask(this, "wearable record", sampleRate).start();
		
		return true;
	}
	
	private long timerId;

	@Override
	public void onRateReady(int inputSampleRate)
	{
		boolean ready = false;
		ArrayList<AudioListener> list = copyListeners();
		synchronized (this)
		{
			// Zero means the timer already fired or was cancelled, so a late rate report is
			// ignored.
			if (timerId == 0)
				return;
			PowerManagerImpl.getInstance().stopTimer(timerId);
			timerId = 0;
			this.inputSampleRate = inputSampleRate;
			// wearableReady flips only once and only while audio listeners exist, so the prepare
			// task starts at most once and only if prepared is also set.
			if (!list.isEmpty() && !wearableReady)
			{
				wearableReady = true;
				ready = true;
			}
		}
		if (ready && wearableReady && prepared)
		{
			new PrepareRecordTask(this, "prepare record ready").start();
		}
	}

	@Override
	public void cancelTimer()
	{
		synchronized (this)
		{
			if (timerId == 0)
				return;
			PowerManagerImpl.getInstance().stopTimer(timerId);
			timerId = 0;
		}
		
		ArrayList<AudioListener> list = copyListeners();
		for (AudioListener listener : list)
		{
			listener.onFinished();
		}
	}
	
	@Override
	public void onUpdate(long id) 
	{
		synchronized (this)
		{
			// Ignores a firing from an older timer; a matching firing counts as a timeout and ends
			// the listeners with onFinished.
			if (timerId != id)
				return;
			timerId = 0;
		}
		ArrayList<AudioListener> list = copyListeners();
		for (AudioListener listener : list)
		{
			listener.onFinished();
		}
	}

	@Override
	public void queueAudio(final short[] data)
	{
		synchronized (audioQueue)
		{
			audioQueue.add(data);
			audioQueue.notifyAll();
		}
	}
}
