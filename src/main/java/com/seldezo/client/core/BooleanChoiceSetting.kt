/*
 * Adapts a boolean Setting to a choice between two strings. Reads turn the wrapped true into yes
 * and false into no, and writes turn yes and no back into true and false. Every other member
 * passes straight to the wrapped setting, so observers, registration and storage stay with it.
 */
package com.seldezo.client.core

class BooleanChoiceSetting(private val yes: String, private val no: String, private val wrapped: Setting) : Setting {

    override fun addObserver(observer: SettingObserver) {
        wrapped.addObserver(observer)
    }

    override fun removeObserver(observer: SettingObserver) {
        wrapped.removeObserver(observer)
    }

    override fun hasValue(): Boolean {
        return wrapped.hasValue()
    }

    override fun isDefined(): Boolean {
        return wrapped.isDefined()
    }

    override fun reset() {
        wrapped.reset()
    }

    override val serverValue: Any
        get() = if (wrapped.serverValue as Boolean) yes else no

    override val name: String
        get() = wrapped.name

    override val localValue: Any
        get() = if (wrapped.localValue as Boolean) yes else no

    override var value: Any?
        get() = if (wrapped.value as Boolean) yes else no
        set(value) {
        // A null value, or any string other than yes or no, stores the wrapped default; for
        // example, with yes "on", the value "maybe" resets to the default.
        val s = value as String?
        if (s == null) {
            wrapped.value = wrapped.default
        } else if (s == yes) {
            wrapped.value = true
        } else if (s == no) {
            wrapped.value = false
        } else {
            wrapped.value = wrapped.default
        }
    }

    override fun register() {
        wrapped.register()
    }

    override val default: Any
        get() = if (wrapped.default as Boolean) yes else no

    override fun attach(config: ConfigStorage) {
        wrapped.attach(config)
    }
}
