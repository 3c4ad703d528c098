package com.seldezo.client.core;

/**
 * Runs one of two actions selected by {@link #kind}: 0 starts the listener
 * held by a {@link WeakListener} payload, 1 calls
 * {@link CustomizationCallback#onSuccess()} on the payload.
 */
public final class DispatchTask implements Runnable {
	
	/**
	 * The object the action runs on. 
	 */
	public final Object payload;
	/**
	 * Selects the action to run.
	 */
	public final int kind;

	@Override
	public final void run() {
		int type = kind;
		switch (type) {
		case 0:
			// For kind 0 the payload must be a WeakListener. If the listener has already been
			// collected, nothing runs.
			Listener listener = WeakListener.getRef((WeakListener)payload).get();
			if (listener != null) {
				listener.onStart();
			}
			return;
		case 1:
			((CustomizationCallback)payload).onSuccess();
			return;
		default:
			throw null;
		}
	}
	
	/**
	 * Creates a new dispatch task.
	 * @param type	Action to run; 0 (listener start) or 1 (callback success).
	 * @param obj	Object the action runs on.
	 */
	public DispatchTask(int type, Object obj) {
		kind = type;
		payload = obj;
	}

}
