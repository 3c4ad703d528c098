/*
 * A FIFO of runnables kept on a ring, where head is the next item to take and tail is the next
 * free slot. head equal to tail means empty. Every access holds the instance lock, and add wakes
 * any waiting takers.
 */
package com.seldezo.client.core;

import com.seldezo.platform.PowerManagerImpl;

/**
 * Growable ring buffer of runnables; take() blocks until an item is available.
 */
public abstract class RunnableQueue {
	/**
	 * Calls process once for each discarded item, then resets both indexes to 0.
	 */
	public void clear() {
		synchronized (this) {
			if (head < tail) {
				for (int i = head; i < tail; i++) {
					process();
					items[i] = null;
				}
			} else if (head > tail) {
				for (int i = head; i < items.length; i++) {
					process();
					items[i] = null;
				}
				for (int i = 0; i < tail; i++) {
					process();
					items[i] = null;
				}
			}
			head = 0;
			tail = 0;
		}
	}

	public Runnable take() {
		synchronized (this) {
			// An interrupt is swallowed and the wait resumes.
			while (head == tail) {
				try {
					wait();
				} catch (InterruptedException ex) {
				}
			}
			Runnable item = items[head];
			items[head] = null;
			head++;
			if (head >= items.length) {
				head = 0;
			}
			return item;
		}
	}

	public void add(Runnable item) {
		synchronized (this) {
			// A wake lock is requested on every add.
			PowerManagerImpl.getInstance().acquireWakeLock("command");
			items[tail] = item;
			tail++;
			if (tail >= items.length) {
				tail = 0;
			}
			// When tail catches up with head the ring is full, so it grows by 64. Slots before
			// tail keep their place and slots from head move up by 64. For example, with length 64
			// and head 10, items 10–63 move to 74–127, head becomes 74 and tail stays at 10.
			if (tail == head) {
				Runnable[] tmp = new Runnable[items.length + 64];
				for (int i = 0; i < tail; i++) {
					tmp[i] = items[i];
				}
				for (int i = head; i < items.length; i++) {
					tmp[i + 64] = items[i];
				}
				items = tmp;
				head += 64;
			}
			notifyAll();
		}
	}

	public abstract void process();

	private volatile int head = 0;
	private volatile int tail = 0;
	private Runnable[] items = new Runnable[64];
}
