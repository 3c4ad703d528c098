package com.seldezo.client.core

/**
 * The app configuration as the app object and the screens hold it: the settings of ConfigSet plus
 * the few accessors for buttons, headsets and network timeouts.
 */
interface ConfigItem : SettingsProvider {

    /** Whether the Aina PTT button is used over SPP. */
    fun getAinaSppEnabled(): ConfigValue = ainaPttSpp()

    /** Delay before a button press counts, in ms. */
    fun getTriggerDelay(): ConfigValue = settingNamed("triggerDelay")!!

    fun getHeadsetSettings(): HeadsetSettings = HeadsetSettings(headsetMode())

    /** Network timeouts in seconds; the server config may override them. */
    fun connectTimeout(): Timeout = Timeout(settingNamed("connectTimeout")!!, 20)

    fun loginTimeout(): Timeout = Timeout(settingNamed("loginTimeout")!!, 30)

    fun readTimeout(): Timeout = Timeout(settingNamed("readTimeout")!!, 30)

    fun writeTimeout(): Timeout = Timeout(settingNamed("writeTimeout")!!, 30)

    /** The headset mode setting; restricted when the server (MDM) sets it, so users can't change it. */
    class HeadsetSettings(val mode: ConfigValue) {
        fun isRestricted(): Boolean = mode.serverValue != null

        fun getValue(): Any? = mode.value
    }

    /** A timeout setting read as whole seconds, with its default when unset or not a number. */
    class Timeout(private val setting: ConfigValue, private val defaultSeconds: Int) {
        val value: Int
            get() {
                val v = setting.value
                return when (v) {
                    is Number -> v.toInt()
                    is String -> v.trim().toIntOrNull() ?: defaultSeconds
                    else -> defaultSeconds
                }.let { if (it > 0) it else defaultSeconds }
            }
    }
}
