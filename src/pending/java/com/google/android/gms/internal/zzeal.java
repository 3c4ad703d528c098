package com.google.android.gms.internal;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a zzeaj from a Parcel. Id 1 is read as the code and id 2 as the message, other ids are
 * skipped, and either string stays null if its field is absent.
 */
public final class zzeal implements Parcelable.Creator {
    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        int end = zzbcl.zzd(parcel);
        String code = null;
        String message = null;
        while (parcel.dataPosition() < end) {
            int readInt = parcel.readInt();
            int i = 65535 & readInt;
            if (i == 1) {
                code = zzbcl.zzq(parcel, readInt);
            } else if (i != 2) {
                zzbcl.zzb(parcel, readInt);
            } else {
                message = zzbcl.zzq(parcel, readInt);
            }
        }
        // The end offset from zzbcl.zzd is handed back here once the loop reaches it.
        zzbcl.zzaf(parcel, end);
        return new zzeaj(code, message);
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int size) {
        return new zzeaj[size];
    }
}
