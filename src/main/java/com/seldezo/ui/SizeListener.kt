/*
 * Single-method callback that receives the new width and height when a size changes.
 */
package com.seldezo.ui

interface SizeListener {
    fun onSizeChanged(width: Int, height: Int)
}
