package com.seldezo.client.core

/**
 * Shows a Boolean setting as one of two strings; wrapped must hold Boolean values or the casts
 * below throw.
 */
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

    override fun getServerValue(): Any {
        // true maps to yes and false to no.
        return if (wrapped.getServerValue() as Boolean) yes else no
    }

    override fun getName(): String {
        return wrapped.getName()
    }

    override fun getValue(): Any {
        return if (wrapped.getValue() as Boolean) yes else no
    }

    override fun getLocalValue(): Any {
        return if (wrapped.getLocalValue() as Boolean) yes else no
    }

    /**
     * null or any string that is neither yes nor no resets wrapped to its default. If yes equals
     * no, the yes branch wins.
     */
    override fun setValue(value: Any?) {
        val s = value as String?
        if (s == null) {
            wrapped.setValue(wrapped.getDefault())
        } else if (s == yes) {
            wrapped.setValue(true)
        } else if (s == no) {
            wrapped.setValue(false)
        } else {
            wrapped.setValue(wrapped.getDefault())
        }
    }

    override fun register() {
        wrapped.register()
    }

    override fun getDefault(): Any {
        return if (wrapped.getDefault() as Boolean) yes else no
    }

    override fun attach(config: ReadableSettings) {
        wrapped.attach(config)
    }
}
