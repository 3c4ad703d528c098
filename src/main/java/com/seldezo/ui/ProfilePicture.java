package com.seldezo.ui;

import java.util.ArrayList;

/**
 * Hands a picked profile picture (or a delete request) from the image picker callbacks to the
 * profile screens registered here. Picker callbacks run while the screen may be paused, so the
 * screens register in onCreate and unregister in onDestroy.
 */
public final class ProfilePicture {
	private static final ArrayList<ProfileCaptureListener> listeners = new ArrayList<>();
	/** A delivery that found no registered screen (see reset). */
	private static Runnable pending;

	private ProfilePicture() {
	}

	public static synchronized void register(ProfileCaptureListener listener) {
		if ((listener != null) && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public static synchronized void unregister(ProfileCaptureListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Settles what the picker handed over while no profile screen was registered (the screen was
	 * being recreated): a screen restored from its saved state calls this after register and gets
	 * it; a freshly started one calls it before register, so nothing stale reaches it.
	 */
	public static void reset() {
		Runnable r;
		synchronized (ProfilePicture.class) {
			r = pending;
			pending = null;
			if (listeners.isEmpty()) {
				return;
			}
		}
		if (r != null) {
			r.run();
		}
	}

	/**
	 * Delivers the large picture and its thumbnail to every registered screen.
	 */
	public static void save(final byte[] large, final byte[] thumb) {
		if (keepIfUnheard(() -> save(large, thumb))) {
			return;
		}
		for (ProfileCaptureListener l : snapshot()) {
			l.onImageCaptured(large, thumb);
		}
	}

	/**
	 * Asks every registered screen to drop its picture.
	 */
	public static void delete() {
		if (keepIfUnheard(ProfilePicture::delete)) {
			return;
		}
		for (ProfileCaptureListener l : snapshot()) {
			l.resetProfileImage();
		}
	}

	/** With no screen registered, the delivery waits for reset; true when it was kept. */
	private static synchronized boolean keepIfUnheard(Runnable delivery) {
		if (listeners.isEmpty()) {
			pending = delivery;
			return true;
		}
		return false;
	}

	private static synchronized ArrayList<ProfileCaptureListener> snapshot() {
		return new ArrayList<>(listeners);
	}
}
