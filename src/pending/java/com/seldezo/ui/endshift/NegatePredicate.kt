package com.seldezo.ui.endshift

import c.b.a.d.r

/**
 * An implementation of the [r] interface that passes when the given value is false.
 */
internal class NegatePredicate : r<Boolean> {
    /**
     * A null value throws NullPointerException.
     */
    override fun test(value: Boolean?): Boolean {
        return !value!!
    }

    companion object {
        @JvmField
        val instance = NegatePredicate()
    }
}
