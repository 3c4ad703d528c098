package app.mda.client.impl;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import app.mda.client.model.ResultCode;

import java.security.InvalidParameterException;
import java.util.List;

public final class MdaClientFactory {

    /**
     * Create an MdaClient for the service. If MDA is not installed on the device, a client that
     * only reports {@link ResultCode#mdaIsNotInstalled} is returned. The caller has to call
     * {@link MdaClient#setConnectionListener} to connect to the service.
     *
     * @param context the {@link Context} used to reach the service
     */
    public static MdaClient createClient(final Context context) {
        // The package is matched by name, ignoring case. A null PackageManager counts as not
        // installed.
        if (context == null) {
            throw new InvalidParameterException("Null parameter: context");
        }
        boolean exist = false;
        PackageManager pm = context.getPackageManager();
        if (pm != null) {
            List<PackageInfo> packages = pm.getInstalledPackages(0);
            for (PackageInfo pi : packages) {
                if (pi.packageName.equalsIgnoreCase("com.zenvovo.imda")) {
                    exist = true;
                    break;
                }
            }
        }
        if (!exist) {
            // A stub is returned instead of throwing, so callers see the reason through the
            // listener.
            return new StubMdaClient(ResultCode.mdaIsNotInstalled); // MDA unavailable
        }
        return new MdaClientImpl(context);
    }
}
