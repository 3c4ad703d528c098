/*
 * Stand-in (stubs/java) for the binder interface of the "mdm_policy" system service of Galmerio
 * devices (generated from an AIDL file of the device firmware; not in the tree, not served). Only
 * the members MdmPolicyManager and ProgrammableKeySettings call. A binder of a service in this
 * process hands out its interface directly; the firmware's wire protocol (transaction codes,
 * parcel layout) is not known, so calls to the system service fail with RemoteException, which
 * both callers log.
 */
package com.galmerio.mdm;

import android.content.ComponentName;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IMdmPolicyManager extends IInterface {
    String DESCRIPTOR = "com.galmerio.mdm.IMdmPolicyManager";

    boolean setAssignePttApp(ComponentName who, String apkPath, String className, int userId) throws RemoteException;

    void setAssignePttApp(ComponentName who, String apkPath, String className, boolean installOnly, int userId) throws RemoteException;

    void setCustomCameraKeyIntentEnabled(boolean enable) throws RemoteException;

    abstract class Stub {
        private Stub() {
        }

        public static IMdmPolicyManager asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IMdmPolicyManager) {
                return (IMdmPolicyManager) local;
            }
            return new Proxy(binder);
        }
    }

    final class Proxy implements IMdmPolicyManager {
        private final IBinder remote;

        Proxy(IBinder remote) {
            this.remote = remote;
        }

        @Override
        public IBinder asBinder() {
            return remote;
        }

        private RemoteException unavailable() {
            return new RemoteException("mdm_policy service protocol not available in this build");
        }

        @Override
        public boolean setAssignePttApp(ComponentName who, String apkPath, String className, int userId) throws RemoteException {
            throw unavailable();
        }

        @Override
        public void setAssignePttApp(ComponentName who, String apkPath, String className, boolean installOnly, int userId) throws RemoteException {
            throw unavailable();
        }

        @Override
        public void setCustomCameraKeyIntentEnabled(boolean enable) throws RemoteException {
            throw unavailable();
        }
    }
}
