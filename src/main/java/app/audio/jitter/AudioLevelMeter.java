/*
 * Turns blocks of 16-bit samples into one level from 0 to 100 per frame of bufferSize / 50
 * samples. The levels go into a list that getLevelAt reads as 20 ms per entry, and clipped frames
 * are counted for isClipping.
 */
package app.audio.jitter;

import app.collections.ItemList;
import com.seldezo.client.core.AppLog;
import com.seldezo.client.core.Logger;
import com.seldezo.platform.ObjectList;

/**
 * Collects per-frame audio signal levels.
 */
public class AudioLevelMeter {
	public AudioLevelMeter(int bufferSize)
	{
		samplesPerFrame = bufferSize / 50;
        levels = new ObjectList();
	}
	
	private ItemList levels;
	/**
	 * Milliseconds trimmed from the front of levels; getLevelAt subtracts them so a given ms keeps
	 * pointing at the same frame.
	 */
	private int droppedMs = 0;
	
	public void addSamples(short[] samples)
	{
		if ((samples == null) || (samples.length < samplesPerFrame))
		{
			AppLog.log("Not enough samples", "entry", "Not enough samples");
			return;
		}

		int frames = samples.length / samplesPerFrame;
		int offset = 0;
		// Samples after the last whole frame are only logged, never measured.
		int remaining = samples.length % samplesPerFrame;
		if (remaining > 0)
			Logger.logInfo("Hanging tail: " + remaining);
		
		synchronized (this)
		{
            // Past 500 entries the oldest 250 are dropped, which at 20 ms each is the 5000 ms
            // added to droppedMs.
            if (levels.size() > 500)
            {
                droppedMs += 5000;
                for (int i = 0; i < 250; i++)
                    levels.remove(0);
            }
		}
		
		for (int start = 0; start < frames; start++)
		{
			double max = -32768;
			double avg = 0;
			for (int y = 0; y < samplesPerFrame; y++)
			{
				double sample = samples[offset++];
				sample = Math.abs(sample);
				max = Math.max(max, sample);
				avg = avg + sample;
			}
			
			frameCount++;
			if (max > 32766)
				clipCount++;
			
			// Weights the peak 0.8 and the mean 0.2: a peak of 32767 with a mean of 16384 gives
			// 90.
			max *= 0.8;
			avg = (0.2 * avg) / samplesPerFrame;
			int level = (int)((100 * (max + avg)) / 32767);
			
			synchronized (this)
			{
                levels.add(level);
			}
		}
	}
	
	public boolean isClipping()
	{
		// True once more than 50 frames were seen and over 30% of them clipped, for example 31 of
		// 100.
		return (frameCount > 50) && (frameCount * 30 < clipCount * 100);
	}
	
	public synchronized int getLevelAt(int ms)
	{
		int frame = ((ms - droppedMs) * 50) / 1000;
		if ((frame < 0) || (frame >= levels.size()))
			return 0;
		return ((Integer)levels.get(frame)).intValue();
	}

	private int clipCount = 0;
	private int frameCount = 0;
	private int samplesPerFrame;
}
