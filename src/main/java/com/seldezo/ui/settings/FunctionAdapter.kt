/*
 * Exposes a Kotlin function as an androidx Function and passes each value straight through.
 */
package com.seldezo.ui.settings

import androidx.arch.core.util.Function

internal class FunctionAdapter(private val function: (Any?) -> Any?): Function<Any?, Any?> {
    override fun apply(value: Any?): Any? {
        return function(value)
    }
}
