/*
 * Set of logging states returned by Logger.getStatus.
 */
package app.mda.client.util.log;

/**
 * Logging status
 * */
public enum LogStatus {

	empty,
	
	error,
	
	errorLocal,
	
	full,
	
	fullLocal,
	
	custom
	
}
