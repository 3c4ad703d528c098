/*
 * Client proxy for IDynamicLinksService. Each call starts a parcel with zzax, writes the callback
 * and then the argument, and sends the parcel with zzb.
 */
package com.google.android.gms.internal;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class zzeah extends zzeb implements zzeag {
    zzeah(IBinder iBinder) {
        super(iBinder, "com.google.firebase.dynamiclinks.internal.IDynamicLinksService");
    }

    @Override // com.google.android.gms.internal.zzeag
    public final void zza(zzeae callbacks, Bundle bundle) throws RemoteException {
        Parcel data = zzax();
        zzed.zza(data, callbacks);
        zzed.zza(data, bundle);
        // Transaction code 2 carries the Bundle request.
        zzb(2, data);
    }

    @Override // com.google.android.gms.internal.zzeag
    public final void zza(zzeae callbacks, String str) throws RemoteException {
        Parcel data = zzax();
        zzed.zza(data, callbacks);
        data.writeString(str);
        // Code 1 carries the string request, and these codes must match the numbering used by the
        // remote service.
        zzb(1, data);
    }
}
