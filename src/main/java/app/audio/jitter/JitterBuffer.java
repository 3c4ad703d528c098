/*
 * Learns a playout delay from packet arrival jitter. onPacket turns each packet's lateness against
 * a baseline into a 50 ms bin of a per-instance histogram. adaptBufferSize merges those bins into
 * a histogram shared through a static cache keyed by identifier, then sets targetDelay to the
 * chosen percentile. Because of this cache, a new buffer for a known identifier starts from the
 * delay learned earlier. shouldReset reports when a per-packet countdown runs out or too much time
 * has passed.
 */
package app.audio.jitter;

import app.collections.SimpleMap;

import com.seldezo.client.core.Logger;
import com.seldezo.platform.ObjectHashtable;
import com.seldezo.platform.TimeUtils;

public class JitterBuffer {

	/**
	 * Only an identifier seen for the first time starts at defaultTargetDelayMs. percentile is the
	 * share of samples that the new delay must cover.
	 */
	public JitterBuffer(String identifier, int defaultTargetDelayMs, int packetSize, int percentile)
	{
		if (cache.containsKey(identifier))
			state = (JitterState)cache.get(identifier);
		else
		{
			state = new JitterState(this, defaultTargetDelayMs);
			cache.put(identifier, state);
		}
		frameMs = (packetSize == 0 ? 100 : packetSize); // zero packet size falls back to 100 ms
		delayHistogram.reset();
		lastPacketTime = -1;
		lastTimestampRecorded = -1;
		this.percentile = percentile;
		needsReset = false;
		// Packet countdowns: with targetDelay 200 and frameMs 20, minDepth is 10 and maxDepth 50,
		// so shouldReset turns true after 10 packets.
		minDepth = state.targetDelay / frameMs;
		maxDepth = (state.targetDelay + 800) / frameMs;
		Logger.logInfo("Jitter length " + state.targetDelay + " ms; HPG: " + minDepth + ", TPG: " + maxDepth);
	}

    public long getLastTimestamp()
    {
        return lastTimestampRecorded;
    }
	
	public JitterHistogram delayHistogram = new JitterHistogram(this);

	public int getDepthFrames()
	{
		return state.targetDelay / frameMs;
	}
	
	/**
	 * needsReset stays set once true, and only the constructor clears it. lastPacketTime is set by
	 * the first packet only, so the time check is a deadline of targetDelay + 1600 ms from it.
	 */
	public boolean shouldReset()
	{
		if (minDepth <= 0)
			needsReset = true;
		else if (maxDepth <= 0)
			needsReset = true;
		else if ((lastPacketTime > 0) && (state.targetDelay + 1600 < TimeUtils.getElapsedMillis() - lastPacketTime))
			needsReset = true;
		return needsReset;
	}

	public void markReset()
	{
		needsReset  = true;
	}
	
	public void adaptBufferSize()
	{
		// Without new samples the method returns at once and the shared histogram is not decayed.
		if (delayHistogram.total() == 0)
			return;
		
		// decay the shared histogram
		for (int x = 0; x < 256; x++)
			state.histogram.bins[x] = state.histogram.bins[x] * 3 / 4;

		// Slides the bins down so the lowest non-empty bin becomes bin 0, which removes the
		// constant part of the delay before merging.
		int min = 0;
		while ((min < 256) && (delayHistogram.bins[min] <= 0))
			min++;
		
		if ((min > 0) && (min < 256))
		{
			int x = 0;
			int limit = 256 - min;
			while (x < limit)
			{
				delayHistogram.bins[x] = delayHistogram.bins[min + x];
				x++;
			}
			while (x < 256)
				delayHistogram.bins[x++] = 0;
		}
		
		// re-map candidate distribution
		for (int x = 0; x < 256; x++)
			state.histogram.bins[x] += delayHistogram.bins[x];
		delayHistogram.reset();
		
		int total = state.histogram.total();
		// Walks the bins until the running count reaches percentile% of the total. With 100
		// samples, percentile 90 and bins 50, 30, 15, bin 2 is reached, giving 100 ms.
		total = total * percentile / 100;
		int i = 0;
		int delayIndex = 0;
		while (i < 256)
		{
			total -= state.histogram.bins[i];
			if (total <= 0)
			{
				delayIndex = i;
				break;
			}
			i++;
		}
		state.targetDelay = delayIndex * PACKET_LENGTH;
		if (state.targetDelay < frameMs * 2)
			state.targetDelay = frameMs * 2;
		
		Logger.logInfo("JitterBuffer new size " + state.targetDelay + " ms");
	}

    public void onPacket(long arrivalTime, long rtpTime) {
        if (lastPacketTime < 0) {
            lastPacketTime = arrivalTime;
            lastTimestampRecorded = rtpTime;
            lastArrival = arrivalTime;
            lastTimestamp = rtpTime;
        } else if (rtpTime < lastTimestampRecorded) {
            Logger.logInfo("fpsn: " + lastTimestampRecorded + " => " + rtpTime);
            lastTimestampRecorded = rtpTime;
        }

        if (!needsReset) {
            minDepth--;
            maxDepth--;
        }

        // Lateness in ms is the arrival gap minus the timestamp gap times frameMs. Baseline
        // arrival 1000 at stamp 0, then stamp 10 arriving at 1290 with frameMs 20, gives 90, which
        // rounds to bin 2.
        double r = arrivalTime - lastArrival - (rtpTime - lastTimestamp) * frameMs;
        if (r > 5000.0) r = 5000.0;
        // A packet earlier than predicted becomes the new baseline and counts as zero delay.
        if (r < 0.0) {
            lastArrival = arrivalTime;
            lastTimestamp = rtpTime;
            r = 0.0;
        } else {
            r = Math.floor(0.5 + r / PACKET_LENGTH);
        }

        delayHistogram.addSample((int) r);
    }
	
	private JitterState state;
	private int frameMs;
	private static final int PACKET_LENGTH = 50;
	
	private long lastTimestamp;
	private long lastArrival;
	private long lastPacketTime;
	private long lastTimestampRecorded;

	private boolean needsReset;
	private int percentile;

	private int minDepth;
	private int maxDepth;
    private static SimpleMap cache = new ObjectHashtable();
}
