/*
 * Contract for logging events and raw data, handling errors and exposing the platform log service.
 */
package com.seldezo.platform;

public interface DiagnosticSink {
	PlatformService getLog();
	void logEvent(String category, String text, int level, boolean timestamp);
	void logData(String prefix, String text, byte[] data, int dataLength);
	boolean handleError(Throwable ex);
}
