/*
 * Action run only for its effect, with no result and no checked exceptions.
 */
package app.mda.client.util;

public interface VoidAction {
	
	public void run();
	
}
