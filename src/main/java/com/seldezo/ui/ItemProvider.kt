/*
 * Positional item lookup; implementations may return null for a position.
 */
package com.seldezo.ui

interface ItemProvider {
    fun getItem(position: Int): Any?
}
