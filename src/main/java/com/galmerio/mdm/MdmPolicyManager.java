/*
 * Forwards a request to assign a PTT app to the binder service registered as mdm_policy. The
 * request carries the caller's user id, and the outcome comes back as a boolean.
 */
package com.galmerio.mdm;

import android.content.ComponentName;
import android.os.Build;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.UserHandle;
import android.util.Log;

public class MdmPolicyManager
{
    private static final String TAG = "MdmPolicyManager";

    private static final boolean debug = !Build.TYPE.equals("user");

    private IMdmPolicyManager policyService;
    private IMdmPolicyManager getPolicyService()
    {
        // The service is looked up on first use and the proxy is cached for later calls.
        if (policyService == null)
        {
            policyService = IMdmPolicyManager.Stub.asInterface(ServiceManager.getService("mdm_policy"));
        }

        return policyService;
    }

    public boolean setAssignePttApp(ComponentName who, String apkPath, String className)
    {
        if (debug) Log.v(TAG, "setAssignePttApp");

        // A null path or class name returns false without contacting the service.
        if (apkPath == null || className == null)
        {
            return false;
        }

        try
        {
            return getPolicyService().setAssignePttApp(who, apkPath, className, UserHandle.myUserId());
        }
        catch (RemoteException e)
        {
            // Binder failures are logged and reported as false rather than thrown.
            Log.w(TAG, "Failed talking with mdm policy service", e);
        }
        return false;
    }
}
