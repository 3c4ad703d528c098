package com.zenvovo.imda.sdk.utils.secure;

import java.lang.ref.PhantomReference;
import java.util.HashSet;
import java.util.Set;

/**
 * Facilitates detecting char array reference clean up and taking necessary
 * steps to wipe the values out of memory.
 *
 */
class CharArrayReference extends PhantomReference {

	/**
	 * Holding each reference here keeps it strongly reachable; a phantom reference that is itself
	 * collected is never enqueued.
	 */
	private static Set registry = new HashSet();

	// the char array to wipe out once the SecureString is collected
	private char[] chars;

	CharArrayReference(SecureString secureString) {
		super(secureString, CleanerHolder.instance.getQueue());
		// This is the same array object the SecureString holds, so wiping it clears that
		// instance's content.
		chars = secureString.getChars();

		// this object must exist for the char array to be wiped out later, guarantee this exists
		registry.add(this);
	}

	void wipe() {
		registry.remove(this);
		SecureArrays.wipe(chars);
		chars = null;
	}
}
