/*
 * Immutable pair of an int and a long, both set once in the constructor and read back through two
 * getters.
 */
package com.google.android.gms.internal;

public final class zzebu {
    private final int zzmsg;
    private final long zzmsh;

    public zzebu(int i, long j) {
        this.zzmsg = i;
        this.zzmsh = j;
    }

    public final int zzcaa() {
        return this.zzmsg;
    }

    public final long zzcab() {
        return this.zzmsh;
    }
}
