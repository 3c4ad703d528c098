/*
 * Plays one clip at a time with MediaPlayer. play swaps in a new player, arms a 15-second timer
 * that ends the clip as not completed unless playback starts first, and prepares the player on a
 * background task; StopPlayerTask stops and releases replaced players. Each callback compares its
 * MediaPlayer with the current one under the object lock and ignores stale ones. A weakly held
 * listener hears when the current clip starts and when it ends.
 */
package com.seldezo.platform;

import android.media.AudioManager;
import android.media.MediaPlayer;

import app.collections.ClipPlayer;
import app.collections.ResultListener;

import com.seldezo.client.core.AppLog;

import java.lang.ref.WeakReference;

public class ProfileAudioPlayer implements ClipPlayer {
	MediaPlayer player;
	/**
	 * Id from PowerManagerImpl.startTimer for the pending start timer; 0 means none.
	 */
	private long stopTimeoutId;
	private WeakReference listener;
	private WeakReference listenerArg;
	
	/**
	 * Runs from the prepared callback. For the current player it cancels the timer, tells the
	 * listener, then starts playback; a start failure is only logged.
	 */
	private void startPlayback(MediaPlayer player) {
		if (player == null) {
			return;
		}
		synchronized (this) {
			if (player != this.player) {
				return;
			}
			PowerManagerImpl.getInstance().cancelTimer(stopTimeoutId);
			stopTimeoutId = 0L;
		}
		ResultListener l = (listener != null) ? (ResultListener)listener.get() : null;
		if (l != null) {
			l.onClipStarted(this, (listenerArg != null) ? listenerArg.get() : null);
		}
		try {
			player.start();
		}
		catch (Throwable ex) {
			AppLog.logError("Error while starting profile audio", "entry", "Error while starting profile audio", ex);
		}
	}

	/**
	 * Detaches the current clip under the lock so its later callbacks are seen as stale, then
	 * stops it outside the lock without telling the listener.
	 */
	@Override
	public void stop() {
		MediaPlayer player = null;
		long stopTimeoutId = 0L;
		synchronized (this) {
			player = this.player;
			this.player = null;
			stopTimeoutId = this.stopTimeoutId;
			this.stopTimeoutId = 0L;
		}
		stopPlayer(player, stopTimeoutId);
	}
	
	private static void stopPlayer(MediaPlayer player, long stopTimeoutId) {
		if (stopTimeoutId != 0L) {
			PowerManagerImpl.getInstance().cancelTimer(stopTimeoutId);
		}
		if (player != null) {
			new StopPlayerTask("Stop channel audio", player).start();
		}
	}

	@Override
	public void setListener(ResultListener listener, Object arg) {
		if (listener == null) {
			this.listener = null;
			this.listenerArg = null;
		}
		else {
			this.listener = new WeakReference(listener);
			this.listenerArg = (arg != null) ? new WeakReference(arg) : null;
		}
	}

	@Override
	public boolean play(String path) {
		if (MediaUtils.isEmpty(path)) {
			return false;
		}
		MediaPlayer player = new MediaPlayer();
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		player.setOnPreparedListener((MediaPlayer mp) -> {
			startPlayback(mp);
		});
		player.setOnCompletionListener((MediaPlayer mp) -> {
			onPlaybackFinished(mp, true);
		});
		player.setOnErrorListener((MediaPlayer mp, int what, int extra) -> {
			onPlaybackFinished(mp, false);
			return true;
		});
		MediaPlayer previousPlayer = null;
		long previousStopTimeoutId = 0L;
		synchronized (this) {
			previousPlayer = this.player;
			previousStopTimeoutId = this.stopTimeoutId;
			this.player = player;
			this.stopTimeoutId = PowerManagerImpl.getInstance().startTimer(15000L, 0L, (timerId) -> {
				onPlaybackFinished(player, false);
			}, "media playse fail");
		}
		// The previous clip is stopped only after the swap, so its callbacks already find it
		// stale.
		stopPlayer(previousPlayer, previousStopTimeoutId);
		new PreparePlayerTask(this, "Stop channel audio", player, path).start();
		return true;
	}
	
	/** PreparePlayerTask could not load the clip into player. */
	void onPrepareFailed(MediaPlayer player) {
		onPlaybackFinished(player, false);
	}

	/**
	 * A stale player is still stopped and released but not reported; for the current one the
	 * pending timer is taken and cancelled, and the listener learns whether the clip completed.
	 */
	private void onPlaybackFinished(MediaPlayer player, boolean completed) {
		if (player == null) {
			return;
		}
		boolean abort = false;
		long stopTimeoutId = 0L;
		synchronized (this) {
			if (player != this.player) {
				abort = true;
			}
			else {
				stopTimeoutId = this.stopTimeoutId;
				this.stopTimeoutId = 0L;
			}
		}
		stopPlayer(player, stopTimeoutId);
		if (abort) {
			return;
		}
		ResultListener l = (listener != null) ? (ResultListener)listener.get() : null;
		if (l != null) {
			l.onClipFinished(this, completed, (listenerArg != null) ? listenerArg.get() : null);
		}
	}
}
