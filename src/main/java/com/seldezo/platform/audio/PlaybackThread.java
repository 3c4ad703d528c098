package com.seldezo.platform.audio;

import app.collections.BackgroundTask;
import app.sortkeys.SortableItem;

import com.seldezo.platform.PowerManagerImpl;

/**
 * The playback loop of a WearablePlayer. It asks the wearable to prepare (onSelect) and waits up
 * to 5 s for it to report ready (WearablePlayer.onReady); configure waits for this step. Then it
 * pulls the audio from the player's stream; each chunk counts as played once the wearable queues
 * its duration (WearablePlayer.enqueue), and the position is reported. At the end of the stream
 * the wearable is told (onHide).
 */
class PlaybackThread extends BackgroundTask
{
	final WearablePlayer player;
	final SortableItem item;
	final long handle;

	PlaybackThread(WearablePlayer player, String title, SortableItem item, long handle)
	{
		super(title);
		this.player = player;
		this.item = item;
		this.handle = handle;
	}

	@Override
	protected void execute()
	{
		synchronized (player)
		{
			player.prepareTimeoutId = PowerManagerImpl.get().startTimer(5000, 0, player, "wearable playback prepare " + handle);
		}
		item.onSelect();
		// onReady clears the timer; the timeout and abort clear it and set failed.
		while (true)
		{
			synchronized (player)
			{
				if (player.prepareTimeoutId == 0)
					break;
			}
			sleepQuietly(20);
		}
		player.signal.wakeAll();
		if (player.failed)
			return;

		int position = 0;
		while (player.running)
		{
			AudioStream source = player.owner;
			short[] samples = (source != null) ? source.readSamples() : null;
			if (samples == null)
			{
				item.onHide();
				return;
			}
			Integer played = null;
			synchronized (player.pendingQueue)
			{
				while (player.running && ((played = (Integer)player.pendingQueue.poll()) == null))
				{
					try
					{
						player.pendingQueue.wait();
					}
					catch (InterruptedException e)
					{
						return;
					}
				}
			}
			if (played != null)
			{
				position += played.intValue();
				player.notifyPosition(position);
			}
		}
	}
}
