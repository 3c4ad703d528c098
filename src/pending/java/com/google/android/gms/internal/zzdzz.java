/*
 * Base callback whose two result handlers both throw UnsupportedOperationException. Subclasses
 * override only the result kind they expect, so a result of the other kind fails loudly.
 */
package com.google.android.gms.internal;

import com.google.android.gms.common.api.Status;

class zzdzz extends zzeaf {
    zzdzz() {
    }

    @Override // com.google.android.gms.internal.zzeae
    public void zza(Status status, zzdzt dynamicLinkData) {
        throw new UnsupportedOperationException();
    }

    @Override // com.google.android.gms.internal.zzeae
    public void zza(Status status, zzeai shortDynamicLink) {
        throw new UnsupportedOperationException();
    }
}
