/*
 * Provides one shared TimedExecutor that hands delayed work to the SeldezoBase application
 * instance and reports the thread of its main looper.
 */
package com.seldezo.platform;

import app.collections.TimedExecutor;

import com.seldezo.ui.SeldezoBase;

public class MainThreadExecutor implements TimedExecutor {
	/**
	 * Returns the same instance on every call; it is created when the class loads.
	 */
	public static MainThreadExecutor getInstance() {
		return instance;
	}

	@Override
	public void post(Runnable runnable, long delay) {
		// Both methods go through SeldezoBase.getInstance(), so they depend on the application
		// instance being available.
		SeldezoBase.getInstance().postRunnable(runnable, (int) delay);
	}

	@Override
	public Thread getThread() {
		return SeldezoBase.getInstance().getMainLooper().getThread();
	}

	// -------------------------------------------------------------------------------------------
	// Private members
	// -------------------------------------------------------------------------------------------

	private static final MainThreadExecutor instance = new MainThreadExecutor();
}
