package app.mda.client.util.log;

/**
 * Logging utils.
 */
public final class LogUtils {

	/**
	 * Ignores the passed exception.
	 * @param ignored Exception to be ignored
	 */
  public static void ignoreError(Throwable ignored) {
	// Reading the message counts as a use of the argument. A null argument throws
	// NullPointerException, which the catch swallows.
	try {
	  ignored.getMessage();	
	} catch (Exception ex) {
	  // Do nothing. Ignore.	
	}
  }
	
}
