/*
 * Boolean setting kept as an int under theme. Reads treat any nonzero number as true and a missing
 * store as false, and writes store 1 or 0.
 */
package com.seldezo.ui.prefs

internal class ThemeSetting : BaseSetting<Boolean>() {
    override val name: String = "theme"

    override val default: Boolean
        get() = false

    override val serverValue: Boolean
        get() = false

    override val localValue: Boolean
        get() = value as Boolean

    override var value: Any?
        get() {
            val s = getStorage()
            val v = s?.getInt2(this.name, 0) ?: 0
            return v != 0
        }
        set(value) {
            val s = getStorage()
            s?.putInt(this.name, if (value as Boolean) 1 else 0)
            notifyObservers()
        }

}
