/*
 * Stand-in (stubs/java) for the AIDL-generated asInterface of the vendor's MDA service (not in the
 * tree, not served). A binder of a service in this process hands out its MdaService directly. The
 * vendor's wire protocol (transaction codes, parcel layout) is not known, so calls to a service in
 * another process fail with RemoteException, which the SDK reports as MdaException.
 */
package app.mda.client.ipc;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;
import java.util.Map;

public final class MdaServiceProxy implements MdaService {
    private final IBinder remote;

    private MdaServiceProxy(IBinder remote) {
        this.remote = remote;
    }

    public static MdaService asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface(DESCRIPTOR);
        if (local instanceof MdaService) {
            return (MdaService) local;
        }
        return new MdaServiceProxy(binder);
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    private RemoteException unavailable() {
        return new RemoteException("MDA service protocol not available in this build");
    }

    @Override
    public void subscribe(MdaCallback callback) throws RemoteException {
        throw unavailable();
    }

    @Override
    public void unsubscribe(MdaCallback callback) throws RemoteException {
        throw unavailable();
    }

    @Override
    public long getState() throws RemoteException {
        throw unavailable();
    }

    @Override
    public Long getSdkVersion() throws RemoteException {
        throw unavailable();
    }

    @Override
    public Long getSdkStatus() throws RemoteException {
        throw unavailable();
    }

    @Override
    public Map getUserIdentity() throws RemoteException {
        throw unavailable();
    }

    @Override
    public Long getCredentials(List<String> keys, Map credentials) throws RemoteException {
        throw unavailable();
    }

    @Override
    public Long setCredentials(Map credentials) throws RemoteException {
        throw unavailable();
    }

    @Override
    public void log(int level, String message) throws RemoteException {
        throw unavailable();
    }
}
