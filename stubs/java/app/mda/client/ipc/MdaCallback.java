/*
 * Stand-in (stubs/java) for the binder interface the vendor's MDA service calls back on; in the
 * vendor SDK it is generated from an AIDL file that is not in the tree and not served. Only the
 * member the SDK code calls.
 */
package app.mda.client.ipc;

import android.os.IInterface;
import android.os.RemoteException;

public interface MdaCallback extends IInterface {
    String DESCRIPTOR = "app.mda.client.ipc.MdaCallback";

    void onEvent(int what) throws RemoteException;
}
