package com.seldezo.platform.audio;

import app.collections.WaitSignal;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Runs the jobs queued for a wearable one after another on a PlaybackRunnable's thread, until
 * that task is cancelled.
 */
class WearableWorker
{
	final ConcurrentLinkedQueue<Runnable> jobs = new ConcurrentLinkedQueue<Runnable>();

	/**
	 * Runs owner's jobs in order; returns once lock (the task's canceller) is signalled.
	 */
	static void process(WearableWorker owner, WaitSignal lock)
	{
		while (!lock.isSignaled())
		{
			Runnable job;
			synchronized (owner.jobs)
			{
				job = owner.jobs.poll();
				if (job == null)
				{
					try
					{
						owner.jobs.wait(100);
					}
					catch (InterruptedException e)
					{
						return;
					}
					continue;
				}
			}
			job.run();
		}
	}
}
