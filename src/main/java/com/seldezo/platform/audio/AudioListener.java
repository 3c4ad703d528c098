/*
 * Callback set for audio events; every method defaults to doing nothing, so implementers override
 * only what they need.
 */
package com.seldezo.platform.audio;

interface AudioListener {
	default void onPosition(int position) {}
	
	default void onEnd() {}
	
	default void onData(short[] data) {}

	default void onReady() {}
	
	default void onError() {}
	
	default void onFinished() {}
	
	default void onStart() {}
}
