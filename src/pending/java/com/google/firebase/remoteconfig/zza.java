/*
 * Connects a Play services result callback to a task. When the result arrives, it is cast to zzbek
 * and passed, along with the stored TaskCompletionSource, to the remote config's zza method, which
 * handles completing the task.
 */
package com.google.firebase.remoteconfig;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.internal.zzbek;
import com.google.android.gms.tasks.TaskCompletionSource;

final class zza implements ResultCallback {
    private FirebaseRemoteConfig zzmse;
    private TaskCompletionSource zzmsd;

    zza(FirebaseRemoteConfig firebaseRemoteConfig, TaskCompletionSource taskCompletionSource) {
        this.zzmse = firebaseRemoteConfig;
        this.zzmsd = taskCompletionSource;
    }

    @Override
    public final void onResult(@NonNull Result result) {
        zzmse.zza(zzmsd, (zzbek) result);
    }
}
