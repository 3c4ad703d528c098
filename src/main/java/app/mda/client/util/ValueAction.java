/*
 * Action that returns an Object and declares no checked exceptions.
 */
package app.mda.client.util;

public interface ValueAction {
	
	public Object run();
	
}
