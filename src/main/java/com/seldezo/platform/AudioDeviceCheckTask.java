package com.seldezo.platform;

/**
 * Checks, on a thread of its own, whether the bluetooth audio service is still available after
 * the SCO wait, and hands the answer to the router on the UI runner.
 */
final class AudioDeviceCheckTask implements Runnable {
	private final AudioRouter router;
	private final String name;

	AudioDeviceCheckTask(AudioRouter router, String name) {
		this.router = router;
		this.name = name;
	}

	/** Starts the check. */
	void execute() {
		Thread thread = new Thread(this, name);
		thread.setDaemon(true);
		thread.start();
	}

	@Override
	public void run() {
		boolean available;
		try {
			available = router.isReady();
		}
		catch (Throwable ex) {
			ServiceLocator.getFileStore().error("(AUDIO) Failed to check the audio device", ex);
			available = false;
		}
		final boolean result = available;
		ServiceLocator.getUiRunner().post(() -> router.onAudioDeviceChecked(result));
	}
}
