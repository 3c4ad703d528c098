package app.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Local binder side of the PTT interface.
 */
public abstract class PttStub extends Binder implements PttService {

	public PttStub() {
		// The descriptor must match the one passed to queryLocalInterface, or same-process callers
		// would get a proxy instead of this object.
		this.attachInterface(this, "com.seldezo.IPtt");
	}

	/**
	 * Cast an IBinder object into an PttService interface, generating a proxy
	 * if needed.
	 */
	public static PttService asInterface(IBinder binder) {

		if (binder == null) {
			return null;
		}

		// In the same process the local object is returned directly; otherwise the binder is
		// wrapped.
		IInterface iin = binder.queryLocalInterface("com.seldezo.IPtt");
		if (iin != null && iin instanceof PttService) {
			return (PttService) iin;
		}

		return new BinderProxy(binder);
	}

	/**
	 * Answers the interface descriptor query; other codes go to the base class.
	 */
	@Override
	public boolean onTransact(int code, Parcel arg1, Parcel arg2, int flags)
			throws RemoteException {

		switch (code) {
			case INTERFACE_TRANSACTION: {
				// Replies with the descriptor so the other side can check which interface this
				// binder implements.
				arg2.writeString("com.seldezo.IPtt");
				return true;
			}
		}

		return super.onTransact(code, arg1, arg2, flags);
	}

	@Override
	public IBinder asBinder() {
		return this;
	}
}
