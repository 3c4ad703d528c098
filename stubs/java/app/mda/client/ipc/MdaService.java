/*
 * Stand-in (stubs/java) for the binder interface of the vendor's MDA service (generated from an
 * AIDL file in the vendor SDK; not in the tree, not served). Only the members the SDK code calls,
 * with the types and exceptions its call sites use.
 */
package app.mda.client.ipc;

import android.os.IInterface;
import android.os.RemoteException;

import app.mda.client.error.MdaServiceException;

import java.util.List;
import java.util.Map;

public interface MdaService extends IInterface {
    String DESCRIPTOR = "app.mda.client.ipc.MdaService";

    void subscribe(MdaCallback callback) throws RemoteException, MdaServiceException;

    void unsubscribe(MdaCallback callback) throws RemoteException, MdaServiceException;

    /** Session state code (app.mda.client.model.SessionState). */
    long getState() throws RemoteException, MdaServiceException;

    Long getSdkVersion() throws RemoteException, MdaServiceException;

    /** Result code of the SDK status (app.mda.client.model.ResultCode). */
    Long getSdkStatus() throws RemoteException, MdaServiceException;

    /** Field name to SecureString. */
    Map getUserIdentity() throws RemoteException, MdaServiceException;

    /** Fills credentials (name to SecureString) for the named keys, all when empty; returns a ResultCode code. */
    Long getCredentials(List<String> keys, Map credentials) throws RemoteException, MdaServiceException;

    /** Returns a ResultCode code. */
    Long setCredentials(Map credentials) throws RemoteException, MdaServiceException;

    void log(int level, String message) throws RemoteException, MdaServiceException;
}
