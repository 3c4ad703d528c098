package com.seldezo.platform.buttons

import com.seldezo.platform.ptt.GalmerioButtons

/** Key codes of Galmerio devices. */
object GalmerioKeys {
    /** The camera key, which Galmerio devices report for their SOS and speaker keys. */
    @JvmStatic
    fun cameraKeyCode(): Int = GalmerioButtons.getCameraKeyCode()
}
