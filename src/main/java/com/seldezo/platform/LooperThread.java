/*
 * Background thread that creates PowerManagerImpl's IntentRouter on its own looper and then runs
 * that looper.
 */
package com.seldezo.platform;

import android.os.Looper;

import app.collections.BackgroundTask;

class LooperThread extends BackgroundTask
{
	final PowerManagerImpl owner;

	LooperThread(PowerManagerImpl owner, String accessibilityDescription)
	{
		super(accessibilityDescription);
		this.owner = owner;
	}

	@Override
	protected void execute()
	{
		Looper.prepare();
		// The router is published under owner.lock and waiters are woken, so a thread waiting on
		// the lock finds it set. Looper.loop() then blocks for the life of the thread.
		synchronized (owner.lock)
		{
			owner.router = new IntentRouter(owner.callback);
			try
			{
				owner.lock.notifyAll();
			}
			catch (Throwable ignored)
			{
			}
		}
		Looper.loop();
	}
}
