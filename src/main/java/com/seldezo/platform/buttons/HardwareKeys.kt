package com.seldezo.platform.buttons

import com.seldezo.platform.SystemInformation
import com.seldezo.platform.ptt.AlpsButtons
import com.seldezo.platform.ptt.CrosscallButtons
import com.seldezo.platform.ptt.RuggearButtons
import com.seldezo.platform.ptt.SpectralinkButtons
import com.seldezo.platform.ptt.TeloButtons
import com.seldezo.platform.ptt.XpModels

/**
 * Key codes of devices whose keys come as broadcasts of their own (Telo, Alps, Ruggear, Crosscall);
 * on other devices the app's own codes of those PTT and button broadcasts (a down/up pair shares one).
 */
object HardwareKeys {

    /** The first table that knows action wins; -1 when none does. */
    @JvmStatic
    fun keyCodeFor(action: String): Int {
        val telo = TeloButtons.getKeyCodeForAction(action)
        if (telo != -1) return telo
        val alps = AlpsButtons.keyCodeForAction(action)
        if (alps != -1) return alps
        val ruggear = RuggearButtons.keyCodeForAction(action)
        if (ruggear != -1) return ruggear
        val crosscall = CrosscallButtons.getCrosscallKeyCode(action)
        if (crosscall != -1) return crosscall
        return when (action) {
            "android.intent.action.PTT.down", "android.intent.action.PTT.up" -> 5014
            "android.intent.action.button1Key" -> 5015
            "android.intent.action.button2Key" -> 5016
            "android.intent.action.FUNCTION_KEY_DOWN_PRESSED", "android.intent.action.FUNCTION_KEY_RELEASED" -> 5017
            "android.intent.action.FUNCTION_KEY1_DOWN_PRESSED", "android.intent.action.FUNCTION_KEY1_RELEASED" -> 5018
            else -> -1
        }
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
