/*
 * Drives playback on a wearable through a weakly held SortableItem. configure checks the format,
 * takes a handle from the item, starts a playback thread and blocks until woken, then reports
 * whether setup failed. Control calls read the handle under the instance lock and forward to the
 * item only while the item is still reachable and the handle is non-zero. PowerManagerImpl timers
 * report back through onUpdate. stop, abort, finish and timer expiry wake waiters on pendingQueue
 * and signal so the playback side can leave its waits.
 */
package com.seldezo.platform.audio;

import app.audio.jitter.AudioEventListener;
import app.collections.BackgroundTask;
import app.collections.ProgressCallback;
import app.collections.WaitSignal;
import app.sortkeys.ChannelListener;
import app.sortkeys.SortableItem;

import com.seldezo.client.core.Logger;
import com.seldezo.platform.PowerManagerImpl;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentLinkedQueue;

public class WearablePlayer implements AudioController, ChannelListener, ProgressCallback {

	/**
	 * Zero means no active playback; configure sets it from the item and stop clears it, so later
	 * control calls skip the item.
	 */
	private long wearableHandle;
	int bitsPerSample;
	int sampleRate;
	int encodedSampleRate;

	boolean running;
	boolean failed;
	final WaitSignal signal = new WaitSignal();
	private BackgroundTask playbackThread;
	/**
	 * Holds enqueued durations and doubles as the monitor that playback-side waiters block on.
	 */
	final ConcurrentLinkedQueue pendingQueue = new ConcurrentLinkedQueue();
	
	private AudioEventListener listener;
	private Object listenerTag;
	private int position;
	private int volume = 100;
	private int gain = 100;
	private boolean readyFlag;
	private boolean stoppedFlag;
	/**
	 * Non-zero while a prepare timer is pending; abort and onReady treat zero as already timed out
	 * or finished.
	 */
	long prepareTimeoutId;
	private long stopTimeoutId;
	AudioStream owner;
	private WeakReference ownerRef;
	
	public WearablePlayer(AudioStream owner, SortableItem item) {
		this.owner = owner;
		// Only a weak reference is kept, so once the item is collected every forwarding method
		// silently does nothing.
		this.ownerRef = new WeakReference(item);
	}
	
	@Override
	public int getPosition() {
		return position;
	}

	@Override
	public void reset() {
		listener = null;
		listenerTag = null;
		owner = null;
	}

	@Override
	public void start() {
		long wearableHandle = 0;
		synchronized (this) {
			wearableHandle = this.wearableHandle;
		}
		SortableItem item = (SortableItem)ownerRef.get();
		if ((item != null) && (wearableHandle != 0)) {
			item.onAttach();
		}
	}

	@Override
	public void stop() {
		// Waiters are woken before the handle is cleared so they can notice the stop.
		synchronized (pendingQueue) {
			pendingQueue.notifyAll();
		}		
		long wearableHandle = 0;
		synchronized (this) {
			wearableHandle = this.wearableHandle;
			// Clearing under the lock makes a second stop see zero and skip the detach and the new
			// timer.
			this.wearableHandle = 0;
		}
		SortableItem item = (SortableItem)ownerRef.get();
		if ((item != null) && (wearableHandle != 0)) {
			item.onDetach();
			synchronized (this) {
				stopTimeoutId = PowerManagerImpl.get().startTimer(2000, 0, this, "wearable recorder diaper");
			}
		}
	}

	@Override
	public void abort() {
		synchronized (this) {
			// Acts only while the prepare timer is still pending; after onReady or a timeout this
			// returns without changing state.
			if (prepareTimeoutId == 0) {
				return;
			}
			PowerManagerImpl.get().stopTimer(prepareTimeoutId);
			prepareTimeoutId = 0;
		}
		running = false;
		failed = true;
		synchronized (pendingQueue) {
			pendingQueue.notifyAll();
		}
		signal.wakeAll();
	}

	@Override
	public void seek(int p) {
		volume = p;
		long wearableHandle = 0;
		synchronized (this) {
			wearableHandle = this.wearableHandle;
		}
		SortableItem item = (SortableItem)ownerRef.get();
		if ((item != null) && (wearableHandle != 0)) {
			item.onUpdate();
		}
	}

	@Override
	public void setVolume(int p) {
		gain = p;
		long wearableHandle = 0;
		synchronized (this) {
			wearableHandle = this.wearableHandle;
		}
		SortableItem item = (SortableItem)ownerRef.get();
		if ((item != null) && (wearableHandle != 0)) {
			item.onDeselect();
		}
	}

	@Override
	public void setSpeed(double s) {
	}

	@Override
	public void release() {
	}
	
	@Override
	public void flush() {
	}

	@Override
	public void setTitle(String title) {
	}

	@Override
	public void finish() {
		synchronized (this) {
			if (stopTimeoutId != 0) {
				stopTimeoutId = 0;
			}
		}
		long wearableHandle = 0;
		synchronized (this) {
			wearableHandle = this.wearableHandle;
		}
		running = false;
		SortableItem item = (SortableItem)ownerRef.get();
		if ((item != null) && (wearableHandle != 0)) {
			item.onRefresh();
		}
		synchronized (pendingQueue) {
			pendingQueue.notifyAll();
		}
		signal.wakeAll();
	}

	@Override
	public boolean configure(int channels, int sampleRate, int bits, int encoding, boolean forChat) {
		SortableItem item = (SortableItem)ownerRef.get();
		if (item == null) {
			throw new RuntimeException("wearable does not exist");
		}		
		// Accepts only mono or stereo, 8- or 16-bit samples and a positive rate; any other
		// combination returns false before state changes.
		if (((channels != 1) && (channels != 2)) || ((bits != 8) && (bits != 16)) || (sampleRate <= 0)) {
			return false;
		}
		bitsPerSample = bits;
		this.sampleRate = sampleRate;
		// For example bits 8 at 22050 gives 22050, while bits 16 at 44100 gives 8000.
		encodedSampleRate = bits == 16 ? 8000 : sampleRate;
		running = true;
		long wearableHandle = 0;
		synchronized (this) {
			// A second configure without an intervening stop throws here instead of reusing the
			// handle.
			if (this.wearableHandle != 0) {
				throw new RuntimeException("wearable player already initialized");
			}
			readyFlag = false;
			stoppedFlag = false;
			failed = false;
			wearableHandle = this.wearableHandle = item.getDuration();
		}
		playbackThread = new PlaybackThread(this, "wearable playback " + wearableHandle, item, wearableHandle);
		synchronized (signal) {
			// The thread starts while this thread holds signal's monitor, and notify needs that
			// monitor, so a wake-up sent from the new thread cannot arrive before the wait begins.
			playbackThread.start();
			// Block until the playback thread signals readiness or failure
			try {
				signal.wait(Long.MAX_VALUE);
			} catch (Throwable ignored) {
			}
		}
		// The playback side sets failed before waking this wait, so the result reflects the
		// prepare outcome.
		return !failed;
	}

	@Override
	public void onReady() {
		synchronized (this) {
			// Zero here means the prepare timer already fired or abort ran, so a late ready is
			// logged and ignored.
			if (prepareTimeoutId == 0) {
				Logger.logWarning("Wearable playback " + wearableHandle + " watch reports ready too late");
				return;
			}
			PowerManagerImpl.get().stopTimer(prepareTimeoutId);
			prepareTimeoutId = 0;
		}
		updateState(true);
	}

	@Override
	public boolean isPaused() {
		BackgroundTask playbackThread = this.playbackThread;
		// Reports true while the playback thread is still alive.
		return playbackThread != null && playbackThread.isThreadAlive();
	}

	@Override
	public void enqueue(int duration) {
		synchronized (pendingQueue) {
			pendingQueue.add(duration);
			pendingQueue.notifyAll();
		}
	}

	@Override
	public void onUpdate(long timerId) {
		long wearableHandle = 0;
		synchronized (this) {
			// Only the two tracked timers are handled; an unknown id returns without touching
			// state.
			if (prepareTimeoutId == timerId) {
				prepareTimeoutId = 0;
				failed = true;
				Logger.logWarning("Wearable playback " + this.wearableHandle + " prepare takes too long");
			} else if (stopTimeoutId == timerId) {
				stopTimeoutId = 0;
			} else {
				return;
			}
		}
		synchronized (this) {
			wearableHandle = this.wearableHandle;
		}			
		SortableItem item = (SortableItem)ownerRef.get();
		if ((item != null) && (wearableHandle != 0)) {
			// A prepare timeout sets failed above, so the item is refreshed only for the stop
			// timer.
			if (!failed) {
				item.onRefresh();
			}
		}
		running = false;
		synchronized (pendingQueue) {
			pendingQueue.notifyAll();
		}
		signal.wakeAll();
	}

	@Override
	public void setLooping(boolean value) {
		long wearableHandle = 0;
		synchronized (this) {
			wearableHandle = this.wearableHandle;
		}
		SortableItem item = (SortableItem)ownerRef.get();
		if ((item != null) && (wearableHandle != 0)) {
			item.onShow();
		}
	}
	
	@Override
	public void attachCallback(AudioEventListener listener, Object tag) {
		listenerTag = tag;
		this.listener = listener;
	}

	@Override
	public void notifyPosition(int position) {
		this.position = position;
		Object tag = listenerTag;
		// Reading the listener into a local keeps a concurrent reset from nulling it between the
		// check and the call.
		AudioEventListener listener = this.listener;
		if (listener != null) {
			listener.onEvent(position, tag);
		}
	}

	private void updateState(boolean ready) {
		boolean changed = false;
		synchronized (this) {
			boolean wasFinished = readyFlag && stoppedFlag;
			if (ready) {
				if (!readyFlag) {
					readyFlag = true;
				}
			} else {
				if (!stoppedFlag) {
					stoppedFlag = true;
				}
			}
			// Change is reported only when ready and stopped both become true for the first time;
			// ready alone, then stopped, notifies on the second call only.
			changed = wasFinished != (readyFlag && stoppedFlag);
		}
		if (changed) {
			AudioStream owner = this.owner;
			if (owner != null) {
				owner.onStopped();
			}
			signal.wakeAll();
		}
	}
}
