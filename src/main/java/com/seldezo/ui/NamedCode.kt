/*
 * Pairs an integer code with a name; toString shows shortName, which defaults to the full name.
 */
package com.seldezo.ui

class NamedCode constructor(private val name: String, val code: Int, private val shortName: String = name) {
    override fun toString() = shortName
}
