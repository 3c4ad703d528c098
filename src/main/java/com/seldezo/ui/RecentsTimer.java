/*
 * Notifies a listener on the UI thread once the delay RetentionBuckets gives for a timed item's
 * age has elapsed, using a power-manager timer registered from a background task. setRecents
 * computes the deadline and rounds it up to a whole second; with autoRestart each firing schedules
 * the next. All state is guarded by one lock, and timer ids act as cookies so firings from
 * replaced timers are dropped.
 */
package com.seldezo.ui;

import android.os.SystemClock;

import app.chatitems.RetentionBuckets;
import app.collections.ProgressCallback;
import app.contacts.BaseTimed;

import com.seldezo.platform.PowerManagerImpl;
import com.seldezo.platform.TimeUtils;

import java.lang.ref.WeakReference;

public class RecentsTimer implements ProgressCallback {
	public RecentsTimer(boolean autoRestart) {
		this.autoRestart = autoRestart;
	}

	public void setRecents(BaseTimed recents) {
		synchronized (lock) {
			this.recents = recents;
			if(recents == null) {
				cancelTimer();
				return;
			}

			scheduleTimer();
		}
	}

	public void clear() {
		synchronized (lock) {
			this.recents = null;
			this.listener = null;
			cancelTimer();
		}
	}

	@Override
	public void onUpdate(long cookie) {
		DoneCallback callback;
		synchronized (lock) {
			// Callbacks from a replaced timer are ignored. When no timer is registered (-1), only
			// the flush cookie is accepted.
			if(this.timerId != cookie) {
				return;
			}
			this.timerId = -1;
			this.deadline = 0;
			this.lastDeadline = 0;
			if(this.recents == null) {
				return;
			}
			// The listener is held weakly, so once it is collected callbacks stop and auto-restart
			// stops too.
			callback = listener != null ? listener.get() : null;
			if(autoRestart && callback != null) {
				scheduleTimer();
			}
		}
		if(callback != null) {
			SeldezoBase seldezo = SeldezoBase.getInstance();
			final DoneCallback finalCallback = callback;
			// The listener runs outside the lock, on the UI thread.
			seldezo.runOnUiThread(() -> finalCallback.onDone());
		}
	}

	public void setListener(DoneCallback value) {
		synchronized (lock) {
			this.listener = (value != null) ? new WeakReference<>(value) : null;
		}
	}

	private final Object lock = new Object();

	private boolean autoRestart;
	private BaseTimed recents;
	private WeakReference<DoneCallback> listener;
	/**
	 * timerId is the registered timer or -1; deadline is a target still awaiting registration by
	 * the background task, and lastDeadline the target of the registered timer.
	 */
	private long timerId = -1;
	private long deadline;
	private long lastDeadline;

	private void scheduleTimer() {
		long deadline = 0;
		if (recents != null) {
			long delay = RetentionBuckets.getBucketDelay(TimeUtils.getDeviceTimeBase() - recents.getTimeMillis());
			// Rounds up to a whole second: 12 345 ms now plus a 5 000 ms delay gives 18 000.
			deadline = (SystemClock.elapsedRealtime() + delay + 999) / 1000 * 1000;
		}
		if (deadline == 0) {
			cancelTimer();
			return;
		}
		if (deadline == this.deadline || deadline == this.lastDeadline) {
			// Нет никакой работы. Таймер уже установлен на правильное значение.
			return;
		}

		if (this.timerId != -1) {
			cancelTimer();
		}

		// A background task already waiting to register reads the new deadline from the field, so
		// no second task is started.
		boolean wasPending = this.deadline != 0;
		this.deadline = deadline;
		if (wasPending) {
			// Таймер уже в режиме ожидания.
			return;
		}

		PowerManagerImpl.getInstance().runAsync(() -> {
			while(true) {
				long target;
				boolean flush = false;
				long delay = 0;
				synchronized (lock) {
					if (this.deadline == 0) {
						return;
					}
					long elapsed = TimeUtils.getElapsedMillis();
					// A passed deadline is delivered at once with COOKIE_FLUSH, which equals -1
					// and so matches only while no timer is registered.
					if (this.deadline <= elapsed) {
						target = 0;
						this.deadline = 0;
						flush = true;
					} else {
						target = this.deadline;
						delay = this.deadline - elapsed;
					}
				}
				if (flush) {
					onUpdate(COOKIE_FLUSH);
					return;
				}
				// DELTA adds 20 ms of slack past the deadline.
				long newTimerId = PowerManagerImpl.getInstance().startTimer(delay + DELTA, 0, RecentsTimer.this, RECENTS_UPDATE_NAME);
				synchronized (lock) {
					// If the deadline moved or passed while the timer was being started, the new
					// timer is stopped and the loop retries with the current deadline.
					if (target == this.deadline && target > SystemClock.elapsedRealtime()) {
						this.timerId = newTimerId;
						this.deadline = 0;
						this.lastDeadline = target;
						return;
					}
				}
				PowerManagerImpl.getInstance().stopTimer(newTimerId);
			}
		}, RECENTS_START_NAME);
	}

	/**
	 * Callers hold the lock; the timer itself is stopped on a background task.
	 */
	private void cancelTimer() {
		long id = this.timerId;
		this.timerId = -1;
		if (id != -1) {
			PowerManagerImpl.getInstance().runAsync(() -> {
				PowerManagerImpl.getInstance().stopTimer(id);
			}, RECENTS_STOP_NAME);
		}
		this.deadline = 0;
		this.lastDeadline = 0;
	}

	private final static long COOKIE_FLUSH = -1;
	private final static long DELTA = 20;

	private final static String RECENTS_START_NAME = "start recents timer";
	private final static String RECENTS_STOP_NAME = "stop recents timer";
	private final static String RECENTS_UPDATE_NAME = "recents update timer";
}
