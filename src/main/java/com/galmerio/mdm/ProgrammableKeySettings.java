/*
 * Sends programmable-key settings to the mdm_policy binder service. It can assign a PTT app,
 * optionally install-only, and turn a custom camera-key intent on or off. Neither method returns a
 * result; a RemoteException is logged instead of propagated.
 */
package com.galmerio.mdm;

import android.os.Build;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.UserHandle;
import android.util.Log;

public class ProgrammableKeySettings
{
    private static final String TAG = "ProgrammableKeySettings";

    private static final boolean debug = !Build.TYPE.equals("user");

    private IMdmPolicyManager policyService;
    /**
     * Resolves the service once and reuses the cached proxy afterwards.
     */
    private IMdmPolicyManager getPolicyService()
    {
        if (policyService == null)
        {
            policyService = IMdmPolicyManager.Stub.asInterface(ServiceManager.getService("mdm_policy"));
        }

        return policyService;
    }

    public void setAssignePttApp(String apkPath, String className, boolean installOnly)
    {
        if (debug) Log.v(TAG, "setAssignePttApp");

        // Null arguments are dropped silently and nothing is sent.
        if (apkPath == null || className == null)
        {
            return;
        }

        try
        {
            // No admin component is passed here, and the service's reply is not used.
            getPolicyService().setAssignePttApp(null, apkPath, className, installOnly, UserHandle.myUserId());
        }
        catch (RemoteException e)
        {
            Log.w(TAG, "Failed talking with mdm policy service", e);
        }
    }

    public void setCustomCameraKeyIntentEnabled(boolean enable)
    {
        if (debug) Log.v(TAG, "setCustomCameraKeyIntentEnabled");
        
        try
        {
            // A binder failure leaves the setting unchanged from this caller's view; it is only
            // logged.
            getPolicyService().setCustomCameraKeyIntentEnabled(enable);
        }
        catch (RemoteException e)
        {
            Log.w(TAG, "Failed talking with mdm policy service", e);
        }
    }
}
