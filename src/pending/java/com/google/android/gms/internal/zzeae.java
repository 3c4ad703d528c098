/*
 * Callback contract with one result method per result kind: a zzdzt or a zzeai, each paired with a
 * Status.
 */
package com.google.android.gms.internal;

import android.os.IInterface;

import com.google.android.gms.common.api.Status;

public interface zzeae extends IInterface {
    void zza(Status status, zzdzt dynamicLinkData);

    void zza(Status status, zzeai shortDynamicLink);
}
