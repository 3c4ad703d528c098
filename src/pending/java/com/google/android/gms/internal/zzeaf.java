/*
 * Binder stub for the callbacks, registered under the IDynamicLinksCallbacks descriptor. In
 * onTransact it first offers the transaction to zzec.zza. It then maps code 1 to the zzdzt handler
 * and code 2 to the zzeai handler, reading a Status and then the result from the data parcel.
 */
package com.google.android.gms.internal;

import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;

public abstract class zzeaf extends zzec implements zzeae {
    public zzeaf() {
        attachInterface(this, "com.google.firebase.dynamiclinks.internal.IDynamicLinksCallbacks");
    }

    @Override // android.os.Binder
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (zza(code, data, reply, flags)) {
            return true;
        }
        if (code == 1) {
            zza((Status) zzed.zza(data, Status.CREATOR), (zzdzt) zzed.zza(data, zzdzt.CREATOR));
            return true;
        } else if (code != 2) {
            // Any other code returns false and is left unhandled.
            return false;
        } else {
            zza((Status) zzed.zza(data, Status.CREATOR), (zzeai) zzed.zza(data, zzeai.CREATOR));
            return true;
        }
    }
}
