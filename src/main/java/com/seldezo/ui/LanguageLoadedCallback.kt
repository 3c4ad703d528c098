package com.seldezo.ui

import com.seldezo.client.core.LanguagePackLoader
import com.seldezo.platform.BluetoothAccessories

/** Hands a loaded language pack to the Bluetooth accessories. */
class LanguageLoadedCallback(private val bluetooth: BluetoothAccessories) : LanguagePackLoader.Callback {
    override fun onLoaded(language: String, pack: String) {
        bluetooth.setLanguagePack(language, pack)
    }
}
