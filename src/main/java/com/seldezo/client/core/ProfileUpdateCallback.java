/*
 * Receives Contact values through onResult and a completion signal through onComplete.
 */
package com.seldezo.client.core;

import app.picture.cache.Contact;

public interface ProfileUpdateCallback {
	void onResult(Contact value);

	void onComplete();	
}
