/*
 * Runnable that, when run, passes the stored context, list and long to zzdix.zza, together with
 * the string "frc", the int 1 and a new zzdiw.
 */
package com.google.android.gms.internal;

import android.content.Context;

import java.util.List;

public final class zzebv implements Runnable {
    private final Context mContext;
    private final List zzgah;
    private final long zzmsi;

    public zzebv(Context context, List list, long j) {
        this.mContext = context;
        this.zzgah = list;
        this.zzmsi = j;
    }

    public final void run() {
        zzdix.zza(this.mContext, "frc", this.zzgah, 1, new zzdiw(), this.zzmsi);
    }
}
