/*
 * Same shape as VoidAction: a void run with no checked exceptions.
 */
package app.mda.client.util;

public interface VoidTask {
	
	public void run();
	
}
