/*
 * Stand-in (stubs/java) for the binder base of MdaCallback (the AIDL-generated Stub of the vendor's
 * MDA SDK, not in the tree and not served). The callback object is a Binder carrying its
 * interface, so a service in the same process reaches it directly.
 */
package app.mda.client.ipc;

import android.os.Binder;
import android.os.IBinder;

public abstract class MdaEventCallbackBase extends Binder implements MdaCallback {
    public MdaEventCallbackBase() {
        attachInterface(this, DESCRIPTOR);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }
}
