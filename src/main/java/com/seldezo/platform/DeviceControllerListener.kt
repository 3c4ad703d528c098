package com.seldezo.platform

import app.collections.Mapper
import com.seldezo.client.core.PttButton

/**
 * Decides which bonded accessories the audio router's device controller connects: those the user
 * has set up as PTT buttons.
 */
internal class DeviceControllerListener(private val router: AudioRouter) : Mapper {
    override fun apply(id: Any?): Any {
        val button = id as? PttButton ?: return false
        if (ServiceLocator.getNetwork() == null) return false
        return AppGlobals.getPttButtons().findById(button.id) != null
    }
}
