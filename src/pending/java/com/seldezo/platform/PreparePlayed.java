package com.seldezo.platform;

import android.media.MediaPlayer;

import app.collections.BackgroundTask;

import com.seldezo.client.core.Log2;

/**
 * Loads a clip into a new player and prepares it off the caller's thread. The player's prepared
 * listener starts the playback; when the clip cannot be loaded the owner drops the player and
 * tells its listener the playback did not complete.
 */
final class PreparePlayed extends BackgroundTask {
	final ProfileAudioPlayer owner;
	final MediaPlayer player;
	final String path;

	PreparePlayed(ProfileAudioPlayer owner, String name, MediaPlayer player, String path) {
		super(name);
		this.owner = owner;
		this.player = player;
		this.path = path;
	}

	@Override
	protected void execute() {
		synchronized (owner) {
			// Replaced (or stopped) before this task ran: that player is stopped elsewhere.
			if (owner.player != player) {
				return;
			}
		}
		try {
			player.setDataSource(path);
			player.prepareAsync();
		}
		catch (Throwable ex) {
			Log2.logError("Error while preparing profile audio", "entry", "Error while preparing profile audio " + path, ex);
			owner.onPrepareFailed(player);
		}
	}
}
