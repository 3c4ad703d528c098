/*
 * Declares a contract for objects that provide a text label.
 */
package com.seldezo.client.core.emergency

interface Labeled {
    fun getLabel(): String
}
