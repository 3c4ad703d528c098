/*
 * Value wrapper for a nullable token string. equals and hashCode depend only on the token, and
 * toString labels the token as "token".
 */
package com.google.android.gms.internal;

import androidx.annotation.Nullable;

import com.google.android.gms.common.internal.zzbf;

import java.util.Arrays;

public final class zzeap {
    private String zzdxs;

    public zzeap(@Nullable String token) {
        this.zzdxs = token;
    }

    public final boolean equals(Object obj) {
        if (!(obj instanceof zzeap)) {
            return false;
        }
        // Any object that is not a zzeap, including null, is unequal.
        return zzbf.equal(this.zzdxs, ((zzeap) obj).zzdxs);
    }

    @Nullable
    public final String getToken() {
        return this.zzdxs;
    }

    public final int hashCode() {
        // Hashes a one-element array, so a null token hashes without error and gives 31.
        return Arrays.hashCode(new Object[]{this.zzdxs});
    }

    public final String toString() {
        return zzbf.zzt(this).zzg("token", this.zzdxs).toString();
    }
}
