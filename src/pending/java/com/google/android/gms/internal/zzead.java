/*
 * Remote call that sends a stored string. When run with a client, it casts the client to zzdzx,
 * wraps the task in a zzeac callback built with the stored context and passes the callback and the
 * string to the client's zzeag service.
 */
package com.google.android.gms.internal;

import android.content.Context;
import android.os.RemoteException;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.zzdd;
import com.google.android.gms.tasks.TaskCompletionSource;

final class zzead extends zzdd {
    private final Context mApplicationContext;
    private final String zzmkg;

    zzead(Context context, String str) {
        this.mApplicationContext = context;
        this.zzmkg = str;
    }

    @Override // com.google.android.gms.common.api.internal.zzdd
    protected final void zza(Api.zzb apiClient, TaskCompletionSource taskCompletionSource) {
        zzdzx client = (zzdzx) apiClient;
        zzeac callback = new zzeac(this.mApplicationContext, taskCompletionSource);
        String str = this.zzmkg;
        try {
            ((zzeag) client.zzajk()).zza(callback, str);
        } catch (RemoteException e) {
            // A RemoteException fails the task immediately; a successful result arrives
            // asynchronously through zzeac.
            taskCompletionSource.setException(e);
        }
    }
}
