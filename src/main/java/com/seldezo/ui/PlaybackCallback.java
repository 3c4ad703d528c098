/*
 * Mirrors playback onto a time label and a play/stop button, posting every update to the owning
 * activity's UI thread. Progress updates show the formatted duration. State 100 or 104 releases
 * the audio controller with 16 and resets the controls to play, adding a device error toast on
 * 104. Any other state acquires it and shows stop, and the dismiss callback runs after every state
 * change.
 */
package com.seldezo.ui;

import android.view.View;
import android.widget.TextView;

import app.picture.cache.ProgressListener;

import com.seldezo.client.core.MessageFormatter;
import com.seldezo.platform.AppGlobals;
import com.seldezo.platform.TimeUtils;

class PlaybackCallback implements ProgressListener
{
	PlaybackCallback(ProfileActivity activity, TextView time, int timeColor, View button, MessageFormatter strs, Runnable onDismiss)
	{
		this.activity = activity;
		this.time = time;
		this.timeColor = timeColor;
		this.button = button;
		this.strs = strs;
		this.onDismiss = onDismiss;
	}

	@Override
	public void onProgress(final int position, final int queuePosition, final int duration)
	{
		// The label shows the duration rather than the position, so it reads the total length
		// while playing.
		activity.runOnUiThread(() -> time.setText(TimeUtils.formatDuration(duration, false)));
	}

	@Override
	public void onStateChanged(final int state)
	{
		activity.runOnUiThread(() -> {
			if ((state == 100) || (state == 104))
			{
				SeldezoBase.getInstance().getClient().getAudioController().release(16);
				if (state == 104)
                    activity.showToast((CharSequence)AppGlobals.getDeviceInfo().formatName("toast_recording_device_error"));
                time.setTextColor(timeColor);
				time.setText("--:--");
				ContactViews.setMenuText(button, strs.formatName("button_play"));
				ContactViews.setMenuIcon(button, "ic_media_play");
			}
			else
			{
				SeldezoBase.getInstance().getClient().getAudioController().acquire(16);
				// State 101 turns the time red, and other playing states keep the normal color.
				time.setTextColor((state == 101) ? 0xFFFF0000 : timeColor);
				ContactViews.setMenuText(button, strs.formatName("button_stop"));
				ContactViews.setMenuIcon(button, "ic_media_stop");
			}
			onDismiss.run();
		});
	}

	private final ProfileActivity activity;
	private final TextView time;
	private final View button;
	private final int timeColor;
	private final MessageFormatter strs;
	private final Runnable onDismiss;
}
