package com.seldezo.ui.overlay.saved

import com.seldezo.ui.overlay.OverlayPersist

/**
 * The floating overlays saved under "key_overlay" (OverlayService.persist/load, read and written
 * by OverlayStateJsonAdapter). Kept in its own package because the overlay package already has
 * the enum OverlayState (an overlay's receiving/talking/resting look).
 */
data class OverlayState(val overlays: MutableList<OverlayPersist>? = ArrayList()) {
    /** The saved overlays; null when the stored JSON held a null list. */
    fun getItems(): List<OverlayPersist>? = overlays
}
