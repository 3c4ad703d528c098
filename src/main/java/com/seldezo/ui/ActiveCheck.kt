package com.seldezo.ui

/**
 * An interface of an object indicating whether it is in an active state.
 */
interface ActiveCheck {
    /**
     * Queried on demand; the interface offers no change notification.
     */
    fun isActive(): Boolean
}
