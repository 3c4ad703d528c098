package com.seldezo.ui.overlay

import java.util.Date

/**
 * What is kept of a floating contact overlay between runs: the contact it shows, where it was
 * last put on the screen and when it was made.
 */
data class OverlayPersist(
    val id: String,
    val lastX: Int = 0,
    val lastY: Int = 0,
    @get:JvmName("createdDate")
    val created: Date = Date()
) {
    /** The id of the contact the overlay shows. */
    fun getContactId(): String = id

    fun getX(): Int = lastX

    fun getY(): Int = lastY

    fun getCreated(): Date = created
}
