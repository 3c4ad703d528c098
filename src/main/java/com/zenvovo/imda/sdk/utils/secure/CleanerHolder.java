package com.zenvovo.imda.sdk.utils.secure;

/**
 * Holds the single ReferenceCleaner instance.
 *
 */
class CleanerHolder {
	
	/**
	 * Created once, on first use of this class; every CharArrayReference registers with its queue.
	 */
	static final ReferenceCleaner instance = new ReferenceCleaner();
}
