/*
 * Holds the target delay and decayed histogram shared by buffers with one identifier.
 */
package app.audio.jitter;

class JitterState {
	
	public JitterState(JitterBuffer parent, int target)
	{
		histogram = new JitterHistogram(parent);
		targetDelay = target;
	}
	
	public JitterHistogram histogram;
	public int targetDelay;
}
