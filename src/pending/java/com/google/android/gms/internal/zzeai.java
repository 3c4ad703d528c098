/*
 * Parcelable value holding a short link, a preview link and a list of warnings, which the
 * ShortDynamicLink getters return unchanged. writeToParcel writes them as fields 1, 2 and 3
 * between zzbcn.zze and zzbcn.zzai, and zzeak reads the same ids back, so the two files must keep
 * the same field numbers.
 */
package com.google.android.gms.internal;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.dynamiclinks.ShortDynamicLink;

import java.util.List;

public final class zzeai extends zzbck implements ShortDynamicLink {
    public static final Parcelable.Creator CREATOR = new zzeak();
    private final Uri zzmkn;
    private final Uri zzmko;
    /**
     * When the object is built by zzeak, the list elements are zzeaj warnings read through
     * zzeaj.CREATOR.
     */
    private final List zzmkp;

    public zzeai(Uri shortLink, Uri previewLink, List warnings) {
        this.zzmkn = shortLink;
        this.zzmko = previewLink;
        this.zzmkp = warnings;
    }

    @Override // com.google.firebase.dynamiclinks.ShortDynamicLink
    public final Uri getPreviewLink() {
        return this.zzmko;
    }

    @Override // com.google.firebase.dynamiclinks.ShortDynamicLink
    public final Uri getShortLink() {
        return this.zzmkn;
    }

    @Override // com.google.firebase.dynamiclinks.ShortDynamicLink
    public final List getWarnings() {
        return this.zzmkp;
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int flags) {
        // zzbcn.zzai takes this start offset, so the two calls must enclose every field write.
        int start = zzbcn.zze(parcel);
        zzbcn.zza(parcel, 1, getShortLink(), flags, false);
        zzbcn.zza(parcel, 2, getPreviewLink(), flags, false);
        zzbcn.zzc(parcel, 3, getWarnings(), false);
        zzbcn.zzai(parcel, start);
    }
}
