/*
 * Remote call that sends a stored Bundle. When run with a client, it casts the client to zzdzx,
 * wraps the task in a zzeaa callback and passes the callback and the bundle to the client's zzeag
 * service.
 */
package com.google.android.gms.internal;

import android.os.Bundle;
import android.os.RemoteException;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.zzdd;
import com.google.android.gms.tasks.TaskCompletionSource;

final class zzeab extends zzdd {
    private final Bundle zzmkm;

    zzeab(Bundle bundle) {
        this.zzmkm = bundle;
    }

    @Override // com.google.android.gms.common.api.internal.zzdd
    protected final void zza(Api.zzb apiClient, TaskCompletionSource taskCompletionSource) {
        zzdzx client = (zzdzx) apiClient;
        zzeaa callback = new zzeaa(taskCompletionSource);
        Bundle bundle = this.zzmkm;
        try {
            ((zzeag) client.zzajk()).zza(callback, bundle);
        } catch (RemoteException e) {
            // A failed binder call completes the task with that exception at once; otherwise the
            // task finishes later through the zzeaa callback.
            taskCompletionSource.setException(e);
        }
    }
}
