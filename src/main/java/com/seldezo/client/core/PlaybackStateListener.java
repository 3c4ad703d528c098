/*
 * Single callback for a playback state change, with a connecting flag.
 */
package com.seldezo.client.core;

public interface PlaybackStateListener {
	void onStateChanged(boolean isConnecting);
}
