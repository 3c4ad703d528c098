package com.seldezo.client.core

import com.seldezo.platform.PowerManagerImpl
import com.seldezo.ui.ListUtils

/**
 * Loads the language pack of a language (its file under assets/lng/, which LocaleManager reads
 * for the app's own texts) off the main thread and hands it to the callback; a language without
 * a pack is logged and not handed on.
 */
class LanguagePackLoader(private val log: AppLog) {

    /** Told the pack once it is loaded. */
    fun interface Callback {
        fun onLoaded(language: String, pack: String)
    }

    fun load(language: String, callback: Callback) {
        PowerManagerImpl.getInstance().execute(Runnable {
            val pack = ListUtils.readAsset("lng/$language")
            if (pack == null) {
                log.warn("(LNG) No language pack for $language")
            } else {
                callback.onLoaded(language, pack)
            }
        }, "load language pack")
    }
}
