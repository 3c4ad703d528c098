/*
 * Rebuilds a zzeai from a Parcel by reading tagged fields until the end offset. Id 1 becomes the
 * short-link Uri, id 2 the preview Uri, and id 3 a list of zzeaj read through its CREATOR. Other
 * ids are skipped, and any field not present stays null.
 */
package com.google.android.gms.internal;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public final class zzeak implements Parcelable.Creator {
    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        int end = zzbcl.zzd(parcel);
        Uri shortLink = null;
        Uri previewLink = null;
        ArrayList warnings = null;
        while (parcel.dataPosition() < end) {
            int readInt = parcel.readInt();
            // The field id is the header's low 16 bits. For example, 0x00040002 gives 2, which
            // selects the preview link.
            int i = 65535 & readInt;
            if (i == 1) {
                shortLink = (Uri) zzbcl.zza(parcel, readInt, Uri.CREATOR);
            } else if (i == 2) {
                previewLink = (Uri) zzbcl.zza(parcel, readInt, Uri.CREATOR);
            } else if (i != 3) {
                zzbcl.zzb(parcel, readInt);
            } else {
                warnings = zzbcl.zzc(parcel, readInt, zzeaj.CREATOR);
            }
        }
        zzbcl.zzaf(parcel, end);
        return new zzeai(shortLink, previewLink, warnings);
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int size) {
        return new zzeai[size];
    }
}
