/*
 * Callbacks ActivityTracker calls when the app goes inactive and active again.
 */
package com.seldezo.ui;

interface ActivityListener {
	// onActive ()
	
	public void onActive();
	
	// onInactive ()
	
	public void onInactive();
}
