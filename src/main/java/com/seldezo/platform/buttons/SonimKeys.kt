package com.seldezo.platform.buttons

import com.seldezo.platform.ptt.XpModels

/** Key codes of Sonim devices. */
object SonimKeys {
    /** The SOS key: the programmable key of the XP model, which EmergencyButton also treats as SOS. */
    @JvmStatic
    fun sosKeyCode(): Int = XpModels.getModelKeyCode()
}
