package com.seldezo.ui;

import java.util.ArrayList;

/**
 * Hands a picked profile picture (or a delete request) from the image picker callbacks to the
 * profile screens registered here. Picker callbacks run while the screen may be paused, so the
 * screens register in onCreate and unregister in onDestroy.
 */
public final class ProfilePicture {
	private static final ArrayList<ProfileCaptureListener> listeners = new ArrayList<>();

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
	 * Delivers the large picture and its thumbnail to every registered screen.
	 */
	public static void save(byte[] large, byte[] thumb) {
		for (ProfileCaptureListener l : snapshot()) {
			l.onImageCaptured(large, thumb);
		}
	}

	/**
	 * Asks every registered screen to drop its picture.
	 */
	public static void delete() {
		for (ProfileCaptureListener l : snapshot()) {
			l.resetProfileImage();
		}
	}

	private static synchronized ArrayList<ProfileCaptureListener> snapshot() {
		return new ArrayList<>(listeners);
	}
}
