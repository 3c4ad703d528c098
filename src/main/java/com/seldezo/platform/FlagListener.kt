/*
 * Callback that receives a single boolean state through onStateChanged.
 */
package com.seldezo.platform

interface FlagListener {
    fun onStateChanged(bFlag: Boolean)
}
