/*
 * Runnable that does one of two jobs on a LocationTimeout target. The kind passed to the
 * constructor picks the job.
 */
package com.seldezo.platform;

public final class LocationTask implements Runnable {
	public final /* synthetic */ int kind;
	public final /* synthetic */ Object target;

	@Override
	public final void run() {
		int n = this.kind;
		// Kind 0 schedules the "send location" job through PowerManagerImpl, but only when
		// lastUpdate is 0, meaning no handle is stored yet. The returned handle is saved in
		// lastUpdate.
		if (n == 0) {
			if (((LocationTimeout)this.target).getLastUpdate() != 0) return;
			LocationTimeout locationTimeout = (LocationTimeout)this.target;
			locationTimeout.setLastUpdate(PowerManagerImpl.getInstance().schedule(LocationTimeout.getInterval((LocationTimeout)this.target), 0, (LocationTimeout)this.target, "send location"));
			return;
		}
		if (n != 1) {
			throw null;
		}
		// Kind 1 releases any held fix through LocationTracker and cancels the scheduled job. It
		// zeroes both handles, so a later kind-0 run can schedule again.
		if (((LocationTimeout)this.target).getFixTime() != 0) {
			LocationTracker.getInstance().release(((LocationTimeout)this.target).getFixTime());
			((LocationTimeout)this.target).setFixTime(0);
		}
		if (((LocationTimeout)this.target).getLastUpdate() == 0) return;
		PowerManagerImpl.getInstance().cancel(((LocationTimeout)this.target).getLastUpdate());
		((LocationTimeout)this.target).setLastUpdate(0);
	}

	public /* synthetic */ LocationTask(int n, Object object) {
		this.kind = n;
		this.target = object;
	}
}
