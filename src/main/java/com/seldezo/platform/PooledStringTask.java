/*
 * Batches strings for a sink in a reusable runnable: obtain draws a pooled or new task, add
 * appends text until run starts, and run delivers everything in order, then re-pools itself.
 */
package com.seldezo.platform;

import java.util.ArrayList;

/**
 * Pooled runnable that delivers queued strings to a sink.
 */

class PooledStringTask implements Runnable {

	private PooledStringTask() {
	}

	/**
	 * Idle tasks, reused last-in first-out; holds at most five.
	 */
	private static final ArrayList pool = new ArrayList();
	
	public static PooledStringTask obtain(StringSink sink, String text) {
		PooledStringTask r = null;
		synchronized(pool) {
			int c = pool.size();
			if (c > 0) {
				r = (PooledStringTask)pool.get(c - 1);
				pool.remove(c - 1);
			}
			if (r == null)
				r = new PooledStringTask();
		}
		r.sink = sink;
		if (text == null)
			text = "";
		r.pending = text;
		return r;
	}
	
	private StringSink sink;
	private Object pending;
	
	@Override
	public void run() {
		Object t = null;
		// Taking and clearing pending under the lock makes later add calls return false.
		synchronized(this) {
			t = pending;
			pending = null;
		}
		if (t != null) {
			if (t instanceof String) {
				sink.handleString((String)t);
			}
			else {
				ArrayList a = (ArrayList)t;
				for (int i = 0; i < a.size(); i++)
					sink.handleString((String)a.get(i));
			}
		}
		sink = null;
		pending = null;
		synchronized(pool) {
			if (pool.size() < 5)
				pool.add(this);
		}
	}
	
	public synchronized boolean add(String text) {
		Object a = pending;
		if (a != null) {
			if (a instanceof String) {
				ArrayList o = new ArrayList();
				o.add((String)a);
				a = o;
				pending = a;
			}
			// A second string turns pending into a list, e.g. "a" then "b" gives [a, b].
			ArrayList k = (ArrayList)a;
			if (text == null)
				text = "";
			k.add(text);
			return true;
		}
		return false;
	}
}
