/*
 * Callback for link-data results. It completes the task with a PendingDynamicLinkData that wraps
 * the received zzdzt, or with null when none arrived. It then forwards each entry stored under
 * "scionData" in the link's bundle to AppMeasurement, using the origin "fdl".
 */
package com.google.android.gms.internal;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.zzde;
import com.google.android.gms.measurement.AppMeasurement;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

final class zzeac extends zzdzz {
    private final Context mApplicationContext;
    private TaskCompletionSource zzdzb;

    public zzeac(Context context, TaskCompletionSource taskCompletionSource) {
        this.mApplicationContext = context;
        this.zzdzb = taskCompletionSource;
    }

    @Override // com.google.android.gms.internal.zzdzz
    public final void zza(Status status, zzdzt dynamicLinkData) {
        zzde.zza(status, dynamicLinkData == null ? null : new PendingDynamicLinkData(dynamicLinkData), this.zzdzb);
        // The task is already completed here, so nothing in the logging below can change the
        // caller's result.
        if (dynamicLinkData != null) {
            // Forward the analytics events carried by the link, if analytics is present.
            Bundle bundle = dynamicLinkData.zzbyh().getBundle("scionData");
            // Each key is used as an event name, and the nested bundle under that key as the
            // event's parameters.
            if (bundle != null && bundle.keySet() != null) {
                try {
                    // getInstance sits inside the try, so if AppMeasurement is absent at runtime
                    // the NoClassDefFoundError is swallowed and logging is simply skipped.
                    AppMeasurement instance = AppMeasurement.getInstance(this.mApplicationContext);
                    for (String name : bundle.keySet()) {
                        instance.logEventInternal("fdl", name, bundle.getBundle(name));
                    }
                } catch (NoClassDefFoundError e) {
                }
            }
        }
    }
}
