package com.seldezo.client.core;

/**
 * Both callbacks default to no-ops, so implementers override only what they need.
 */
public interface FlagChangeListener {
	/**
	 * Called when any flag value changes.
	 */
	default void onStateChanged() {
	}

	/**
	 * Called when a specific flag value changes.
	 */
	default void onFlagChanged(boolean isOccupied) {
	}
}
