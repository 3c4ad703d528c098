/*
 * Logging contract with info, warning, debug, error and exception methods, plus a LogStatus query.
 */
package app.mda.client.util.log;

public interface Logger {

	public LogStatus getStatus();

	public void logInfo(String text);

	public void logError(String text, Throwable ex);
	
	public void logException(Throwable ex);
	
	public void logWarning(String text);
	
	public void logDebug(String text);
	
}
