/*
 * Turns screen pause and resume calls into app-wide inactive and active events for the registered
 * listeners, filtering out brief gaps. A pause starts a 2000 ms timer through PowerManagerImpl. If
 * no resume cancels the timer first, it marks the tracker inactive and posts onInactive to the
 * listeners through SeldezoBase. A resume sends onActive only when inactivity was already marked,
 * then cancels any pending timer. transitionTimer holds the pending timer id, with 0 meaning none,
 * and its monitor guards both that id and the inactive flag.
 */
package com.seldezo.ui;

import app.collections.LongValue;

import com.seldezo.platform.PowerManagerImpl;

import java.util.ArrayList;

public final class ActivityTracker {
	
	// getInstance ()
	
	public static ActivityTracker getInstance() {
		return INSTANCE;
	}
	private static final ActivityTracker INSTANCE = new ActivityTracker();
	
	// ignoreNextTransition()
	
	public void ignoreNextTransition() {
		skipNextTransition = true;
	}
	private boolean skipNextTransition;
	
	// onActivityPaused()
	
	public void onActivityPaused() {
		// Only the one pause that follows ignoreNextTransition is swallowed, and no timer starts
		// for it. Clearing the flag makes later pauses count again.
		if (skipNextTransition) {
			skipNextTransition = false;
			return;
		}

		synchronized (transitionTimer) {
			// A timer that is already pending keeps its original deadline, so repeated pauses
			// don't restart it.
			if (transitionTimer.getValue() > 0) {
				return;
			}
			transitionTimer.setValue(PowerManagerImpl.getInstance().schedule(2000L, 0L, timingId -> {
				synchronized (transitionTimer) {
					// A mismatched id means this timer was cancelled by a resume or replaced, so
					// it must not mark inactivity.
					if (transitionTimer.getValue() != timingId) {
						return;
					}
					transitionTimer.setValue(0L);
					inactive = true;
				}

				// Listeners are notified from the posted runnable, outside the lock. The runnable
				// rechecks inactive because a resume in between would have cleared it and already
				// sent onActive.
				SeldezoBase.getInstance().postRunnable(new Runnable() {
					@Override
					public void run() {
						synchronized (transitionTimer) {
							if (!inactive) {
								return;
							}
						}
						for (ActivityListener listener : listeners) {
							listener.onInactive();
						}
					}
				}, 0);
			}, "activity transition timer"));
		}
	}
	
	// onActivityResumed ()
	
	public void onActivityResumed() {
		synchronized (transitionTimer) {
			// onActive is sent only if inactivity was marked first.
			if (inactive) {
				inactive = false;
				for (ActivityListener listener : listeners) {
					listener.onActive();
				}
			}

			// Zero means no timer is pending, for example because it already fired.
			if (transitionTimer.getValue() == 0L) {
				return;
			}
			PowerManagerImpl.getInstance().cancel(transitionTimer.getValue());
			transitionTimer.setValue(0L);
		}
	}

	// isInactive()

	public boolean isInactive() {
		return inactive;
	}
	private boolean inactive;

	// addListener (listener)
	
	public void addListener(ActivityListener listener) {
		if (listeners.contains(listener)) {
			return;
		}
		
		listeners.add(listener);
	}
	private final ArrayList<ActivityListener> listeners = new ArrayList<ActivityListener>();

	// attach (application)

	/**
	 * The application hears when the app's screens become inactive (its focus state goes off) and
	 * active again.
	 */
	public void attach(final SeldezoBaseApplication application) {
		addListener(new ActivityListener() {
			@Override
			public void onActive() {
				application.setFocusState(true);
			}

			@Override
			public void onInactive() {
				application.setFocusState(false);
			}
		});
	}

	private final LongValue transitionTimer = new LongValue();
}
