package app.mda.client.model;

/**
 * Defines the type of log message.
 */
public enum LogLevel {

	/** Information message. */
	info(1),
	
	/** Warning message. */
	warning(2),
	
	/** Simple error message. */
	error(3),
	
	/** Exception-level error. */
	exception(4);
	
	/**
	 * Rises with severity, from info at 1 to exception at 4.
	 */
	private final int level;
	
	LogLevel(int level) {
		this.level = level;
	}
	
	public int getLevel() {
		return level;
	}
	
}
