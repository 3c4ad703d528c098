/*
 * Remote service contract: send either a Bundle or a string, together with a zzeae callback that
 * receives the results.
 */
package com.google.android.gms.internal;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public interface zzeag extends IInterface {
    void zza(zzeae callbacks, Bundle bundle) throws RemoteException;

    void zza(zzeae callbacks, String str) throws RemoteException;
}
