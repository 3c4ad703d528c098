/*
 * A FirebaseException subtype that carries only a message string, passed straight to the
 * superclass.
 */
package com.google.android.gms.internal;

import androidx.annotation.NonNull;

import com.google.firebase.FirebaseException;

public final class zzeaq extends FirebaseException {
    public zzeaq(@NonNull String str) {
        super(str);
    }
}
