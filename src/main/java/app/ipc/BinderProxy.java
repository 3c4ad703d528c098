package app.ipc;

import android.os.IBinder;

/**
 * Wraps a remote binder of the PTT interface.
 */
class BinderProxy implements PttService {

	/**
	 * This is the only state; asBinder returns it unchanged and no transactions are sent through
	 * it.
	 */
	private IBinder binder;

	BinderProxy(IBinder binder) {
		this.binder = binder;
	}

	@Override
	public IBinder asBinder() {
		return this.binder;
	}
}
