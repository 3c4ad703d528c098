/*
 * Kotlin predicate that is true while the given list holds at most one item; the list is re-read
 * on every call.
 */
package com.seldezo.ui;

import java.util.ArrayList;

import kotlin.jvm.functions.Function0;

public final class SingleItemCheck implements Function0 {
    public final ArrayList items;

    public SingleItemCheck(ArrayList items) {
        this.items = items;
    }

    @Override
    public final Object invoke() {
        return Boolean.valueOf(this.items.size() <= 1);
    }
}
