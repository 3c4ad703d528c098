/*
 * An end-shift state that carries only an integer code.
 */
package com.seldezo.ui.endshift

data class ErrorState(val code: Int) : EndShiftState() {
    /**
     * Prints as Error(...) rather than with the class name.
     */
    override fun toString(): String = "Error(code=$code)"
}
