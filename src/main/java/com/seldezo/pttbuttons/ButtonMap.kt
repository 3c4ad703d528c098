package com.seldezo.pttbuttons

import android.content.Intent

/** Maps a broadcast action of a device's buttons to a key code and tells press from release. */
interface ButtonMap {
    /** The key code for action, or -1 when this map does not know it. */
    fun keyCodeFor(action: String): Int

    /** True for keys that latch (SOS / panic keys): a press starts, the next press stops. */
    fun isLatch(keyCode: Int): Boolean

    /** True when the broadcast reports the key going down. */
    fun isDown(action: String, intent: Intent): Boolean
}
