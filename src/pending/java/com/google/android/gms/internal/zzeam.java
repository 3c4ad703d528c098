/*
 * Empty implementation of FirebaseApp.zzc; it declares no members of its own.
 */
package com.google.android.gms.internal;

import com.google.firebase.FirebaseApp;

public final class zzeam implements FirebaseApp.zzc {
}
