package com.seldezo.ui.prefs

/**
 * The language of the app's texts, as a language id ("en", "de" ...); empty follows the device.
 */
internal class LanguageSetting : BaseSetting<String>() {
    override val name: String = "language"

    override val default: String
        get() = ""

    override val serverValue: String
        get() = default

    override val localValue: String
        get() = value as String

    override var value: Any?
        get() = getStorage()?.getString2(this.name) ?: default
        set(value) {
            getStorage()?.putString(this.name, value as String)
            notifyObservers()
        }
}
