/*
 * Anything that can be put back to its starting state with reset.
 */
package com.seldezo.client.core

interface Resettable {
    fun reset()
}
