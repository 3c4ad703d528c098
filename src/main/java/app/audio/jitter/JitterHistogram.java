/*
 * Counts delay samples in 256 bins that start at baseIndex. A sample below the base moves the base
 * down and shifts the existing counts up. Samples 256 or more above the base are dropped.
 */
package app.audio.jitter;

class JitterHistogram {
	public int[] bins = new int[256];

	public void addSample(int delay)
	{
		if (delay < baseIndex)
		{
			int offset = baseIndex - delay;
			int x = 255;
			while (x >= offset)
			{
				bins[x] = bins[x - offset];
				x--;
			}
			while (--x >= 0)
				bins[x] = 0;
			baseIndex = delay;
		}
		
		if (delay - baseIndex < 256)
			bins[delay - baseIndex]++;
	}
	
	public JitterHistogram(JitterBuffer owner)
	{
		reset();
	}
	
	public int total()
	{
		int total = bins[0];
		for (int x = 1; x < 256; x++)
			total += bins[x];
		return total;
	}

	public void reset()
	{
		baseIndex = 0;
		for (int x = 0; x < 256; x++)
			bins[x] = 0;
	}
	
	private int baseIndex;
}
