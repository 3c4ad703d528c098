package com.seldezo.platform.accessories.keys

import com.galmerio.mdm.ProgrammableKeySettings
import com.seldezo.platform.ptt.GalmerioButtons

/**
 * Sets up the device's key mapping before the PTT button receivers are registered. On Galmerio
 * devices the camera key is switched to its broadcast
 * (com.galmerio.intent.EXTEND_ACTION_CAMERAKEYEVENT), which the PTT button receiver takes as a
 * PTT key; the device's MDM policy service (ProgrammableKeySettings) does that.
 */
class KeyMapInitializer {
    fun init() {
        if (GalmerioButtons.isGalmerio()) {
            ProgrammableKeySettings().setCustomCameraKeyIntentEnabled(true)
        }
    }
}
