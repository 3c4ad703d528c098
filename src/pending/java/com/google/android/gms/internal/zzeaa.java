/*
 * Callback for short-link results. It overrides only the zzeai handler and passes the status and
 * the link to zzde.zza, together with the TaskCompletionSource given at construction.
 */
package com.google.android.gms.internal;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.zzde;
import com.google.android.gms.tasks.TaskCompletionSource;

final class zzeaa extends zzdzz {
    private TaskCompletionSource zzdzb;

    zzeaa(TaskCompletionSource taskCompletionSource) {
        this.zzdzb = taskCompletionSource;
    }

    @Override // com.google.android.gms.internal.zzdzz
    public final void zza(Status status, zzeai shortDynamicLink) {
        zzde.zza(status, shortDynamicLink, this.zzdzb);
    }
}
