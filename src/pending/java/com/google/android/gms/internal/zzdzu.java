/*
 * Rebuilds a zzdzt from a Parcel by reading tagged fields until the end offset that zzbcl.zzd
 * returns, and dispatching each field on its id to one of six slots. Ids it does not know are
 * skipped, so a field missing from the parcel keeps its default: null for the two strings, the
 * Bundle and the Uri, and zero for the int and the long.
 */
package com.google.android.gms.internal;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public final class zzdzu implements Parcelable.Creator {
    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        int end = zzbcl.zzd(parcel);
        String firstString = null;
        String secondString = null;
        Bundle bundle = null;
        Uri uri = null;
        int i = 0;
        long j = 0;
        while (parcel.dataPosition() < end) {
            int readInt = parcel.readInt();
            // The field id is the header's low 16 bits. For example, header 0x00080003 masks to 3,
            // which selects the int field.
            switch (65535 & readInt) {
                case 1:
                    firstString = zzbcl.zzq(parcel, readInt);
                    break;
                case 2:
                    secondString = zzbcl.zzq(parcel, readInt);
                    break;
                case 3:
                    i = zzbcl.zzg(parcel, readInt);
                    break;
                case 4:
                    j = zzbcl.zzi(parcel, readInt);
                    break;
                case 5:
                    bundle = zzbcl.zzs(parcel, readInt);
                    break;
                case 6:
                    uri = (Uri) zzbcl.zza(parcel, readInt, Uri.CREATOR);
                    break;
                default:
                    // An unrecognised id is handed to zzbcl.zzb with its header instead of
                    // aborting the read.
                    zzbcl.zzb(parcel, readInt);
                    break;
            }
        }
        // Called with the same end offset once the loop stops, before the object is built.
        zzbcl.zzaf(parcel, end);
        return new zzdzt(firstString, secondString, i, j, bundle, uri);
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int size) {
        // Typed array for the Parcelable framework; its entries start as null.
        return new zzdzt[size];
    }
}
