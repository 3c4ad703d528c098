/*
 * Integer setting stored under fixed_orientation. Reads accept only 0, 1, 8 or 9 and turn anything
 * else, or a missing store, into -1.
 */
package com.seldezo.ui.prefs

internal class FixedOrientationSetting : BaseSetting<Int>() {
    override val name: String = "fixed_orientation"

    override val default: Int
        get() = -1

    override val serverValue: Int
        get() = default

    /**
     * Goes through value, so it gets the same filtering.
     */
    override val localValue: Int
        get() = value as Int

    override var value: Any?
        get() {
            val s = getStorage()
            var v = s?.getInt2(this.name, default) ?: default
            // Any stored value other than these four falls back to the default
            if (v != 0 && v != 1 && v != 8 && v != 9) {
                v = default
            }
            return v
        }
        set(value) {
            val s = getStorage()
            // Writes are not filtered, so a stored 5 reads back as -1. Observers are told even
            // when no store is set.
            s?.putInt(this.name, value as Int)
            notifyObservers()
        }
}
