/*
 * Background task that stops and then releases one MediaPlayer, logging each failure separately so
 * that a failed stop still lets release run.
 */
package com.seldezo.platform;

import android.media.MediaPlayer;

import app.collections.BackgroundTask;

import com.seldezo.client.core.AppLog;

final class StopPlayerTask extends BackgroundTask {
	final MediaPlayer player;

	StopPlayerTask(String name, MediaPlayer player) {
		super(name);
		this.player = player;
	}

	@Override
	protected void execute() {
		try {
			// MediaPlayer.stop can throw for a player in a state that cannot stop, such as one
			// that never finished preparing.
			player.stop();
		}
		catch (Throwable ex) {
			AppLog.logError("Error while stopping channel audio", "entry", "Error while stopping channel audio", ex);
		}
		try {
			player.release();
		}
		catch (Throwable ex) {
			AppLog.logError("Error while releasing profile audio", "entry", "Error while releasing profile audio", ex);
		}
	}
}
