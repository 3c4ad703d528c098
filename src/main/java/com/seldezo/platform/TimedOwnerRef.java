/*
 * Pairs a timestamp with a weakly held ProgressListener and an ImmutableFlag callback. It also
 * hands out one shared TimestampComparator, which orders such entries by their time field.
 */
package com.seldezo.platform;

import app.collections.ImmutableFlag;
import app.collections.ProgressListener;

import java.lang.ref.WeakReference;

/**
 * Timestamped entry holding a weakly referenced owner and a callback.
 */
class TimedOwnerRef {
	// -------------------------------------------------------------------------------------------
	// Private static members
	// -------------------------------------------------------------------------------------------

	private static SortComparator timestampComparator;

	// -------------------------------------------------------------------------------------------
	// Implementation
	// -------------------------------------------------------------------------------------------

	public static SortComparator getComparator() {
		// Created on first use and reused by every later call.
		if (timestampComparator == null)
			timestampComparator = new TimestampComparator();

		return timestampComparator;
	}

	/** The timestamp of the entry.
	 */
	long time;

	public ImmutableFlag getCallback() {
		return callback;
	}

	public ProgressListener getOwner() {
		// Returns null once the owner has been garbage collected, since only a weak reference
		// holds it; callers must check before use.
		return ownerRef.get();
	}

	public TimedOwnerRef(long time, ProgressListener owner, ImmutableFlag callback) {
		this.time = time;
		this.ownerRef = new WeakReference<>(owner);
		this.callback = callback;
	}

	// -------------------------------------------------------------------------------------------
	// Members
	// -------------------------------------------------------------------------------------------

	/** Weak reference to the owner object.
	 */
	private WeakReference<ProgressListener> ownerRef;

	/** The callback.
	 */
	private ImmutableFlag callback;
}
