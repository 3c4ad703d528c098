package com.seldezo.ui;

/**
 * Spawner instances made on a helper thread (HelperLoader). Each holds two slots: slot 1 takes the
 * instance its loader made last, slot 0 the first one made (a loader fills it only while empty).
 * spawn() starts a loader for the shared root instance; DebuggerWaitThread calls it once a
 * debugger has attached.
 */
final class ThreadSpawner {

	/** The instance spawn() loads for. */
	private static final ThreadSpawner root = new ThreadSpawner(null, null);

	/** Slot 0: the first instance made for this one; slot 1: the latest. */
	final ThreadSpawner[] slots = new ThreadSpawner[2];

	/** The instance this one was made for, null for the root. */
	final ThreadSpawner parent;

	/** The loader filling this instance's slots, null while none runs. */
	private HelperLoader loader;

	ThreadSpawner(ThreadSpawner parent, HelperLoader loader) {
		this.parent = parent;
		this.loader = loader;
	}

	/**
	 * Starts a loader for the root instance; a call while the previous loader still runs does
	 * nothing.
	 */
	static void spawn() {
		synchronized (root) {
			HelperLoader running = root.loader;
			if ((running != null) && running.isAlive()) {
				return;
			}
			root.loader = new HelperLoader(root);
			root.loader.start();
		}
	}
}
