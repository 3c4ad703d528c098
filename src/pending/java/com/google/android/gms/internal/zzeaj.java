/*
 * Parcelable warning holding a code and a message, returned by the Warning getters. It is written
 * as string fields 1 and 2, and zzeal reads those same ids back.
 */
package com.google.android.gms.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.dynamiclinks.ShortDynamicLink;

public final class zzeaj extends zzbck implements ShortDynamicLink.Warning {
    public static final Parcelable.Creator CREATOR = new zzeal();
    private final String zzmkq;
    private final String message;

    public zzeaj(String code, String message) {
        this.zzmkq = code;
        this.message = message;
    }

    @Override // com.google.firebase.dynamiclinks.ShortDynamicLink.Warning
    public final String getCode() {
        return this.zzmkq;
    }

    @Override // com.google.firebase.dynamiclinks.ShortDynamicLink.Warning
    public final String getMessage() {
        return this.message;
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int flags) {
        int start = zzbcn.zze(parcel);
        zzbcn.zza(parcel, 1, getCode(), false);
        zzbcn.zza(parcel, 2, getMessage(), false);
        // zzbcn.zzai takes the offset returned by zzbcn.zze, so the two calls must enclose every
        // field write.
        zzbcn.zzai(parcel, start);
    }
}
