/*
 * Background task that reports the owner recorder's sample rate to each of its audio listeners
 * through onPosition; onRateReady starts it when the wearable is ready and the recorder is
 * prepared.
 */
package com.seldezo.platform.audio;

import app.collections.BackgroundTask;

import java.util.ArrayList;

class PrepareRecordTask extends BackgroundTask
{
	final WearableAudioRecorder owner;
	
	PrepareRecordTask(WearableAudioRecorder owner, String logTag)
	{
		super(logTag);
		this.owner = owner;
	}
	
	@Override
	protected void execute() 
	{
		ArrayList<AudioListener> list = owner.copyListeners();
		for (AudioListener listener : list)
		{
			listener.onPosition(owner.sampleRate);
		}
	}
}
