package com.seldezo.ui.endshift

import io.reactivex.rxjava3.functions.Predicate

/**
 * An implementation of the [Predicate] interface that passes when the given value is false.
 */
internal class NegatePredicate : Predicate<Boolean> {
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
