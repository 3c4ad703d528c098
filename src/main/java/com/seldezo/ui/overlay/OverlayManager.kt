/*
 * Callbacks from ContactOverlay: a move is reported for each step of a drag, and on release drag
 * end comes before removal.
 */
package com.seldezo.ui.overlay

interface OverlayManager {
    fun onDragEnd()
    fun onOverlayMoved(overlay: ContactOverlay)
    fun onOverlayRemoved(overlay: ContactOverlay)
}
