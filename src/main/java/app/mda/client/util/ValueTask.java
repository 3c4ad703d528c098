package app.mda.client.util;

public interface ValueTask {
	
	/**
	 * Same shape as ValueAction: runs and returns an Object.
	 */
	public Object run();
	
}
