package com.seldezo.platform.buttons

import com.seldezo.platform.SystemInformation
import com.seldezo.platform.ptt.AlpsButtons
import com.seldezo.platform.ptt.RuggearButtons
import com.seldezo.platform.ptt.SpectralinkButtons
import com.seldezo.platform.ptt.TeloButtons
import com.seldezo.platform.ptt.XpModels

/** Key codes of devices whose keys come as broadcasts of their own (Telo, Alps, Ruggear). */
object HardwareKeys {

    /** The first table that knows action wins; -1 when none does. */
    @JvmStatic
    fun keyCodeFor(action: String): Int {
        val telo = TeloButtons.getKeyCodeForAction(action)
        if (telo != -1) return telo
        val alps = AlpsButtons.keyCodeForAction(action)
        if (alps != -1) return alps
        return RuggearButtons.keyCodeForAction(action)
    }

    /** Sonim XP and Spectralink devices have a dedicated SOS key. */
    @JvmStatic
    fun hasSosKey(): Boolean = SystemInformation.isXpDevice() || isSpectralink()

    /** The SOS key of this device (see hasSosKey); -1 where there is none. */
    @JvmStatic
    fun sosKeyCode(): Int = when {
        SystemInformation.isXpDevice() -> XpModels.getModelKeyCode()
        isSpectralink() -> SpectralinkButtons.keyCodeForAction(APOLLO_PANIC)
        else -> -1
    }

    private fun isSpectralink(): Boolean = SystemInformation.getManufacturer().lowercase().contains("spectralink")

    private const val APOLLO_PANIC = "com.apollo.intent.action.PANIC_BUTTON"
}
