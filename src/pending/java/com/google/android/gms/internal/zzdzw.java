package com.google.android.gms.internal;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * The factory ignores its Object argument and builds a zzdzx from the context, the looper, the
 * settings and both connection listeners. The clients it builds are later cast to zzdzx by zzeab
 * and zzead, so it must keep returning that type.
 */
final class zzdzw extends Api.zza {
    @Override // com.google.android.gms.common.api.Api.zza
    public final Api.zze zza(Context context, Looper looper, com.google.android.gms.common.internal.zzq settings, Object obj, GoogleApiClient.ConnectionCallbacks connectionCallbacks, GoogleApiClient.OnConnectionFailedListener onConnectionFailedListener) {
        return new zzdzx(context, looper, settings, connectionCallbacks, onConnectionFailedListener);
    }
}
