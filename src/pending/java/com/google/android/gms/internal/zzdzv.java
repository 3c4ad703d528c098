/*
 * A GoogleApi bound to an Api named "DynamicLinks.API", whose builder is a zzdzw that creates
 * zzdzx clients. The key, the builder and the Api are static, so every instance shares one Api
 * definition.
 */
package com.google.android.gms.internal;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApi;

public final class zzdzv extends GoogleApi {
    private static final Api.zzf zzdwo = new Api.zzf();
    private static final Api.zza zzdwp = new zzdzw();
    private static Api API = new Api("DynamicLinks.API", zzdwp, zzdwo);

    public zzdzv(@NonNull Context context) {
        super(context, API, null, GoogleApi.zza.zzfgv);
    }
}
