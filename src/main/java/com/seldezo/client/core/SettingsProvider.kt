package com.seldezo.client.core

import org.json.JSONArray
import org.json.JSONObject

/**
 * An interface for the settings provider: the app's settings (ConfigSet; AppSettings implements
 * it through ConfigItem) under the name most of the app holds them by. The letter-named accessors below
 * stand for the named ones of ConfigSet, but nothing tells which is which and nothing calls them:
 * each fails with a pointer to the named accessors.
 */
interface SettingsProvider : SettingsStore, ConfigSet {
    /**
     * Settings source.
     */
    val settingsSource: SettingsSource
        get() = getSource()

    /** Whether the app has asked the system for this permission before (PermissionHelper flags each request). */
    fun hasPermissionRequest(permission: String): Boolean = getBoolean("permissionRequested.$permission")

    fun setPermissionRequest(permission: String, value: Boolean) = setBoolean("permissionRequested.$permission", value)

    /**
     * Whether the system's rationale answer tells whether this permission may be asked for again:
     * only once the app has asked before (PermissionHelper.canRequest asks for a permission never
     * asked, or refused with a rationale, and not for one refused for good).
     */
    fun canAskPermission(permission: String): Boolean = hasPermissionRequest(permission)

    /**
     * Returns a config value object.
     */
    fun settingA(): ConfigValue = unnamed("settingA")

    /**
     * Returns a config value object.
     */
    fun settingA0(): ConfigValue = unnamed("settingA0")

    /**
     * Returns a config value object.
     */
    fun settingA1(): ConfigValue = unnamed("settingA1")

    /**
     * Returns a config value object.
     */
    fun settingA2(): ConfigValue = unnamed("settingA2")

    /**
     * Returns a config value object.
     */
    fun settingB(): ConfigValue = unnamed("settingB")

    /**
     * Returns a config value object.
     */
    fun settingB0(): ConfigValue = unnamed("settingB0")

    /**
     * Returns a config value object.
     */
    fun settingB1(): ConfigValue = unnamed("settingB1")

    /**
     * Returns a config value object.
     */
    fun settingB2(): ConfigValue = unnamed("settingB2")

    /**
     * Returns a config value object.
     */
    fun settingC(): ConfigValue = unnamed("settingC")

    /**
     * Returns a config value object.
     */
    fun settingC0(): ConfigValue = unnamed("settingC0")

    /**
     * Returns a config value object.
     */
    fun settingC1(): ConfigValue = unnamed("settingC1")

    /**
     * Returns a config value object.
     */
    fun settingC2(): ConfigValue = unnamed("settingC2")

    /**
     * Returns a config value object.
     */
    fun settingD(): ConfigValue = unnamed("settingD")

    /**
     * Returns a config value object.
     */
    fun settingD0(): ConfigValue = unnamed("settingD0")

    /**
     * Returns a config value object.
     */
    fun settingD1(): ConfigValue = unnamed("settingD1")

    /**
     * Returns a config value object.
     */
    fun settingD2(): ConfigValue = unnamed("settingD2")

    /**
     * Returns a config value object.
     */
    fun settingE(): ConfigValue = unnamed("settingE")

    /**
     * Returns a config value object.
     */
    fun settingE0(): ConfigValue = unnamed("settingE0")

    /**
     * Returns a config value object.
     */
    fun settingE1(): ConfigValue = unnamed("settingE1")

    /**
     * Returns a config value object.
     */
    fun settingE2(): ConfigValue = unnamed("settingE2")

    /**
     * Returns a config value object.
     */
    fun settingF(): ConfigValue = unnamed("settingF")

    /**
     * Returns a config value object.
     */
    fun settingF0(): ConfigValue = unnamed("settingF0")

    /**
     * Returns a config value object.
     */
    fun settingF1(): ConfigValue = unnamed("settingF1")

    /**
     * Returns a config value object.
     */
    fun settingF2(): ConfigValue = unnamed("settingF2")

    /**
     * Returns a config value object.
     */
    fun settingG(): ConfigValue = unnamed("settingG")

    /**
     * Returns a config value object.
     */
    fun settingG0(): ConfigValue = unnamed("settingG0")

    /**
     * Returns a config value object.
     */
    fun settingG1(): ConfigValue = unnamed("settingG1")

    /**
     * Returns a config value object.
     */
    fun settingG2(): ConfigValue = unnamed("settingG2")

    /**
     * Returns a config value object.
     */
    fun settingH(): ConfigValue = unnamed("settingH")

    /**
     * Returns a config value object.
     */
    fun settingH0(): ConfigValue = unnamed("settingH0")

    /**
     * Returns a config value object.
     */
    fun settingH1(): ConfigValue = unnamed("settingH1")

    /**
     * Returns a config value object.
     */
    fun settingI(): ConfigValue = unnamed("settingI")

    /**
     * Returns a config value object.
     */
    fun settingI0(): ConfigValue = unnamed("settingI0")

    /**
     * Returns a config value object.
     */
    fun settingI1(): ConfigValue = unnamed("settingI1")

    /**
     * Returns a config value object.
     */
    fun settingJ(): ConfigValue = unnamed("settingJ")

    /**
     * Returns a config value object.
     */
    fun settingJ0(): ConfigValue = unnamed("settingJ0")

    /**
     * Returns a config value object.
     */
    fun settingJ1(): ConfigValue = unnamed("settingJ1")

    /**
     * Returns a config value object.
     */
    fun settingK(): ConfigValue = unnamed("settingK")

    /**
     * Returns a config value object.
     */
    fun settingK0(): ConfigValue = unnamed("settingK0")

    /**
     * Returns a config value object.
     */
    fun settingK1(): ConfigValue = unnamed("settingK1")

    /**
     * Returns a config value object.
     */
    fun settingL(): ConfigValue = unnamed("settingL")

    /**
     * Returns a config value object.
     */
    fun settingL0(): ConfigValue = unnamed("settingL0")

    /**
     * Returns a config value object.
     */
    fun settingL1(): ConfigValue = unnamed("settingL1")

    /**
     * Returns a config value object.
     */
    fun settingM(): ConfigValue = unnamed("settingM")

    /**
     * Returns a config value object.
     */
    fun settingM0(): ConfigValue = unnamed("settingM0")

    /**
     * Returns a config value object.
     */
    fun settingM1(): ConfigValue = unnamed("settingM1")

    /**
     * Returns a config value object.
     */
    fun settingN(): ConfigValue = unnamed("settingN")

    /**
     * Returns a config value object.
     */
    fun settingN0(): ConfigValue = unnamed("settingN0")

    /**
     * Returns a config value object.
     */
    fun settingN1(): ConfigValue = unnamed("settingN1")

    /**
     * Returns a config value object.
     */
    fun settingO(): ConfigValue = unnamed("settingO")

    /**
     * Returns a config value object.
     */
    fun settingO0(): ConfigValue = unnamed("settingO0")

    /**
     * Returns a config value object.
     */
    fun settingO1(): ConfigValue = unnamed("settingO1")

    /**
     * Returns a config value object.
     */
    fun settingP(): ConfigValue = unnamed("settingP")

    /**
     * Returns a config value object.
     */
    fun settingP0(): ConfigValue = unnamed("settingP0")

    /**
     * Returns a config value object.
     */
    fun settingP1(): ConfigValue = unnamed("settingP1")

    /**
     * Returns a config value object.
     */
    fun settingQ(): ConfigValue = unnamed("settingQ")

    /**
     * Returns a config value object.
     */
    fun settingQ0(): ConfigValue = unnamed("settingQ0")

    /**
     * Returns a config value object.
     */
    fun settingQ1(): ConfigValue = unnamed("settingQ1")

    /**
     * Returns a config value object.
     */
    fun settingR(): ConfigValue = unnamed("settingR")

    /**
     * Returns a config value object.
     */
    fun settingR0(): ConfigValue = unnamed("settingR0")

    /**
     * Returns a config value object.
     */
    fun settingR1(): ConfigValue = unnamed("settingR1")

    /**
     * Returns a config value object.
     */
    fun settingS(): ConfigValue = unnamed("settingS")

    /**
     * Returns a config value object.
     */
    fun settingS0(): ConfigValue = unnamed("settingS0")

    /**
     * Returns a config value object.
     */
    fun settingS1(): ConfigValue = unnamed("settingS1")

    /**
     * Returns a config value object.
     */
    fun settingT(): ConfigValue = unnamed("settingT")

    /**
     * Returns a config value object.
     */
    fun settingT0(): ConfigValue = unnamed("settingT0")

    /**
     * Returns a config value object.
     */
    fun settingT1(): ConfigValue = unnamed("settingT1")

    /**
     * Returns a config value object.
     */
    fun settingU(): ConfigValue = unnamed("settingU")

    /**
     * Returns a config value object.
     */
    fun settingU0(): ConfigValue = unnamed("settingU0")

    /**
     * Returns a config value object.
     */
    fun settingU1(): ConfigValue = unnamed("settingU1")

    /**
     * Returns a config value object.
     */
    fun settingV(): ConfigValue = unnamed("settingV")

    /**
     * Returns a config value object.
     */
    fun settingV0(): ConfigValue = unnamed("settingV0")

    /**
     * Returns a config value object.
     */
    fun settingV1(): ConfigValue = unnamed("settingV1")

    /**
     * Returns a config value object.
     */
    fun settingW(): ConfigValue = unnamed("settingW")

    /**
     * Returns a config value object.
     */
    fun settingW0(): ConfigValue = unnamed("settingW0")

    /**
     * Returns a config value object.
     */
    fun settingW1(): ConfigValue = unnamed("settingW1")

    /**
     * Returns a config value object.
     */
    fun settingX(): ConfigValue = unnamed("settingX")

    /**
     * Returns a config value object.
     */
    fun settingX0(): ConfigValue = unnamed("settingX0")

    /**
     * Returns a config value object.
     */
    fun settingX1(): ConfigValue = unnamed("settingX1")

    /**
     * Returns a config value object.
     */
    fun settingY(): ConfigValue = unnamed("settingY")

    /**
     * Returns a config value object.
     */
    fun settingY0(): ConfigValue = unnamed("settingY0")

    /**
     * Returns a config value object.
     */
    fun settingY1(): ConfigValue = unnamed("settingY1")

    /**
     * Returns a config value object.
     */
    fun settingZ(): ConfigValue = unnamed("settingZ")

    /**
     * Returns a config value object.
     */
    fun settingZ0(): ConfigValue = unnamed("settingZ0")

    /**
     * Returns a config value object.
     */
    fun settingZ1(): ConfigValue = unnamed("settingZ1")

    /**
     * Returns a config value object.
     */
    fun settingLowerA0(): ConfigValue = unnamed("settingLowerA0")

    /**
     * Returns a config value object.
     */
    fun settingLowerA1(): ConfigValue = unnamed("settingLowerA1")

    /**
     * Returns a config value object.
     */
    fun settingLowerA2(): ConfigValue = unnamed("settingLowerA2")

    /**
     * Returns a config value object.
     */
    fun settingLowerB0(): ConfigValue = unnamed("settingLowerB0")

    /**
     * Returns a config value object.
     */
    fun settingLowerB1(): ConfigValue = unnamed("settingLowerB1")

    /**
     * Returns a config value object.
     */
    fun settingLowerB2(): ConfigValue = unnamed("settingLowerB2")

    /**
     * Returns a config value object.
     */
    fun settingLowerC0(): ConfigValue = unnamed("settingLowerC0")

    /**
     * Returns a config value object.
     */
    fun settingLowerC1(): ConfigValue = unnamed("settingLowerC1")

    /**
     * Returns a config value object.
     */
    fun settingLowerC2(): ConfigValue = unnamed("settingLowerC2")

    /**
     * Returns a config value object.
     */
    fun settingLowerD(): ConfigValue = unnamed("settingLowerD")

    /**
     * Returns a config value object.
     */
    fun settingLowerD0(): ConfigValue = unnamed("settingLowerD0")

    /**
     * Returns a config value object.
     */
    fun settingLowerD1(): ConfigValue = unnamed("settingLowerD1")

    /**
     * Returns a config value object.
     */
    fun settingLowerD2(): ConfigValue = unnamed("settingLowerD2")

    /**
     * Returns a config value object.
     */
    fun settingLowerE0(): ConfigValue = unnamed("settingLowerE0")

    /**
     * Returns a config value object.
     */
    fun settingLowerE1(): ConfigValue = unnamed("settingLowerE1")

    /**
     * Returns a config value object.
     */
    fun settingLowerE2(): ConfigValue = unnamed("settingLowerE2")

    /**
     * Returns a config value object.
     */
    fun settingLowerF0(): ConfigValue = unnamed("settingLowerF0")

    /**
     * Returns a config value object.
     */
    fun settingLowerF1(): ConfigValue = unnamed("settingLowerF1")

    /**
     * Returns a config value object.
     */
    fun settingLowerF2(): ConfigValue = unnamed("settingLowerF2")

    /**
     * Returns a config value object.
     */
    fun settingLowerG0(): ConfigValue = unnamed("settingLowerG0")

    /**
     * Returns a config value object.
     */
    fun settingLowerG1(): ConfigValue = unnamed("settingLowerG1")

    /**
     * Returns a config value object.
     */
    fun settingLowerG2(): ConfigValue = unnamed("settingLowerG2")

    /**
     * Returns a config value object.
     */
    fun settingLowerH0(): ConfigValue = unnamed("settingLowerH0")

    /**
     * Returns a config value object.
     */
    fun settingLowerH1(): ConfigValue = unnamed("settingLowerH1")

    /**
     * Returns a config value object.
     */
    fun settingLowerH2(): ConfigValue = unnamed("settingLowerH2")

    /**
     * Returns a config value object.
     */
    fun settingLowerI0(): ConfigValue = unnamed("settingLowerI0")

    /**
     * Returns a config value object.
     */
    fun settingLowerI1(): ConfigValue = unnamed("settingLowerI1")

    /**
     * Returns a config value object.
     */
    fun settingLowerI2(): ConfigValue = unnamed("settingLowerI2")

    /**
     * Returns a config value object.
     */
    fun settingLowerJ(): ConfigValue = unnamed("settingLowerJ")

    /**
     * Returns a config value object.
     */
    fun settingLowerJ0(): ConfigValue = unnamed("settingLowerJ0")

    /**
     * Returns a config value object.
     */
    fun settingLowerJ1(): ConfigValue = unnamed("settingLowerJ1")

    /**
     * Returns a config value object.
     */
    fun settingLowerJ2(): ConfigValue = unnamed("settingLowerJ2")

    /**
     * Returns a config value object.
     */
    fun settingLowerK0(): ConfigValue = unnamed("settingLowerK0")

    /**
     * Returns a config value object.
     */
    fun settingLowerK1(): ConfigValue = unnamed("settingLowerK1")

    /**
     * Returns a config value object.
     */
    fun settingLowerK2(): ConfigValue = unnamed("settingLowerK2")

    /**
     * Returns a config value object.
     */
    fun settingLowerL0(): ConfigValue = unnamed("settingLowerL0")

    /**
     * Returns a config value object.
     */
    fun settingLowerL1(): ConfigValue = unnamed("settingLowerL1")

    /**
     * Returns a config value object.
     */
    fun settingLowerL2(): ConfigValue = unnamed("settingLowerL2")

    /**
     * Returns a config value object.
     */
    fun settingLowerM(): ConfigValue = unnamed("settingLowerM")

    /**
     * Returns a config value object.
     */
    fun settingLowerM0(): ConfigValue = unnamed("settingLowerM0")

    /**
     * Returns a config value object.
     */
    fun settingLowerM1(): ConfigValue = unnamed("settingLowerM1")

    /**
     * Returns a config value object.
     */
    fun settingLowerM2(): ConfigValue = unnamed("settingLowerM2")

    /**
     * Returns a config value object.
     */
    fun settingLowerN(): ConfigValue = unnamed("settingLowerN")

    /**
     * Returns a config value object.
     */
    fun settingLowerN0(): ConfigValue = unnamed("settingLowerN0")

    /**
     * Returns a config value object.
     */
    fun settingLowerN1(): ConfigValue = unnamed("settingLowerN1")

    /**
     * Returns a config value object.
     */
    fun settingLowerN2(): ConfigValue = unnamed("settingLowerN2")

    /**
     * Returns a config value object.
     */
    fun settingLowerO0(): ConfigValue = unnamed("settingLowerO0")

    /**
     * Returns a config value object.
     */
    fun settingLowerO1(): ConfigValue = unnamed("settingLowerO1")

    /**
     * Returns a config value object.
     */
    fun settingLowerO2(): ConfigValue = unnamed("settingLowerO2")

    /**
     * Returns a config value object.
     */
    fun settingLowerO(): ConfigValue = unnamed("settingLowerO")

    /**
     * Returns a config value object.
     */
    fun settingLowerP0(): ConfigValue = unnamed("settingLowerP0")

    /**
     * Returns a config value object.
     */
    fun settingLowerP1(): ConfigValue = unnamed("settingLowerP1")

    /**
     * Returns a config value object.
     */
    fun settingLowerP2(): ConfigValue = unnamed("settingLowerP2")

    /**
     * Returns a config value object.
     */
    fun settingLowerQ0(): ConfigValue = unnamed("settingLowerQ0")

    /**
     * Returns a config value object.
     */
    fun settingLowerQ1(): ConfigValue = unnamed("settingLowerQ1")

    /**
     * Returns a config value object.
     */
    fun settingLowerQ2(): ConfigValue = unnamed("settingLowerQ2")

    /**
     * Returns a config value object.
     */
    fun settingLowerR0(): ConfigValue = unnamed("settingLowerR0")

    /**
     * Returns a config value object.
     */
    fun settingLowerR1(): ConfigValue = unnamed("settingLowerR1")

    /**
     * Returns a config value object.
     */
    fun settingLowerR2(): ConfigValue = unnamed("settingLowerR2")

    /**
     * Returns a config value object.
     */
    fun settingLowerS0(): ConfigValue = unnamed("settingLowerS0")

    /**
     * Returns a config value object.
     */
    fun settingLowerS1(): ConfigValue = unnamed("settingLowerS1")

    /**
     * Returns a config value object.
     */
    fun settingLowerS2(): ConfigValue = unnamed("settingLowerS2")

    /**
     * Returns a config value object.
     */
    fun settingLowerT(): ConfigValue = unnamed("settingLowerT")

    /**
     * Returns a config value object.
     */
    fun settingLowerT0(): ConfigValue = unnamed("settingLowerT0")

    /**
     * Returns a config value object.
     */
    fun settingLowerT1(): ConfigValue = unnamed("settingLowerT1")

    /**
     * Returns a config value object.
     */
    fun settingLowerT2(): ConfigValue = unnamed("settingLowerT2")

    /**
     * Returns a config value object.
     */
    fun settingLowerU(): ConfigValue = unnamed("settingLowerU")

    /**
     * Returns a config value object.
     */
    fun settingLowerU0(): ConfigValue = unnamed("settingLowerU0")

    /**
     * Returns a config value object.
     */
    fun settingLowerU1(): ConfigValue = unnamed("settingLowerU1")

    /**
     * Returns a config value object.
     */
    fun settingLowerU2(): ConfigValue = unnamed("settingLowerU2")

    /**
     * Returns a config value object.
     */
    fun settingLowerV(): ConfigValue = unnamed("settingLowerV")

    /**
     * Returns a config value object.
     */
    fun settingLowerV0(): ConfigValue = unnamed("settingLowerV0")

    /**
     * Returns a config value object.
     */
    fun settingLowerV1(): ConfigValue = unnamed("settingLowerV1")

    /**
     * Returns a config value object.
     */
    fun settingLowerV2(): ConfigValue = unnamed("settingLowerV2")

    /**
     * Returns a config value object.
     */
    fun settingLowerW(): ConfigValue = unnamed("settingLowerW")

    /**
     * Returns a config value object.
     */
    fun settingLowerW0(): ConfigValue = unnamed("settingLowerW0")

    /**
     * Returns a config value object.
     */
    fun settingLowerW1(): ConfigValue = unnamed("settingLowerW1")

    /**
     * Returns a config value object.
     */
    fun settingLowerW2(): ConfigValue = unnamed("settingLowerW2")

    /**
     * Returns a config value object.
     */
    fun settingLowerX0(): ConfigValue = unnamed("settingLowerX0")

    /**
     * Returns the config storage.
     */
    fun settingLowerX1(): ConfigStorage = unnamed("settingLowerX1")

    /**
     * Returns a config value object.
     */
    fun settingLowerX2(): ConfigValue = unnamed("settingLowerX2")

    /**
     * Returns a config value object.
     */
    fun settingLowerX(): ConfigValue = unnamed("settingLowerX")

    /**
     * Returns a config value object.
     */
    fun settingLowerY0(): ConfigValue = unnamed("settingLowerY0")

    /**
     * Returns a config value object.
     */
    fun settingLowerY1(): ConfigValue = unnamed("settingLowerY1")

    /**
     * Returns a config value object.
     */
    fun settingLowerY2(): ConfigValue = unnamed("settingLowerY2")

    /**
     * Returns a config value object.
     */
    fun settingLowerY(): ConfigValue = unnamed("settingLowerY")

    /**
     * Returns a config value object.
     */
    fun settingLowerZ0(): ConfigValue = unnamed("settingLowerZ0")

    /**
     * Returns a config value object.
     */
    fun settingLowerZ1(): ConfigValue = unnamed("settingLowerZ1")

    /**
     * Returns a config value object.
     */
    fun settingLowerZ2(): ConfigValue = unnamed("settingLowerZ2")

    /**
     * Returns a config value object.
     */
    fun settingLowerZ(): ConfigValue = unnamed("settingLowerZ")

    /**
     * Returns a config value object with custom name.
     */
    fun settingLowerM(name: String): ConfigValue = unnamed("settingLowerM")

    /**
     * Returns string config value.
     */
    fun stringD(name: String): String = getString(name) ?: ""

    /**
     * Writes int config value.
     */
    override fun setInt(key: String, value: Int)

    /**
     * Returns int config value.
     */
    fun intP(name: String): Int = getInt(name)

    /**
     * Returns boolean config value.
     */
    fun hasC(name: String): Boolean = unnamed("hasC")

    /**
     * Writes long value.
     */
    override fun setLong(key: String, value: Long)

    /**
     * Returns long value.
     */
    fun longI(name: String): Long = getLong(name)

    /**
     * Writes JSON array value.
     */
    override fun setJsonArray(key: String, value: JSONArray?)

    /**
     * Returns JSON array value.
     */
    fun jsonArrayN(name: String): JSONArray? = getJsonArray(name)

    /**
     * Returns boolean config value.
     */
    fun hasE(name: String): Boolean = unnamed("hasE")

    /**
     * Writes boolean config value.
     */
    override fun setBoolean(key: String, value: Boolean)

    /**
     * Removes value.
     */
    fun removeL(key: String) = remove(key)

    /**
     * Writes string config value.
     */
    override fun setString(key: String, value: String?)

    /**
     * Returns string config value.
     */
    fun stringF(): String = configText

    /**
     * Writes JSON config value.
     */
    fun setJson(json: JSONObject) = updateServerValues(json)

    /**
     * Listeners of the audio state the overlays show (OverlayService).
     */
    fun getEvents(): AudioStateEvents = AudioStateEvents

    private fun unnamed(accessor: String): Nothing =
        throw UnsupportedOperationException("SettingsProvider.$accessor: use the named accessor of ConfigSet")
}
