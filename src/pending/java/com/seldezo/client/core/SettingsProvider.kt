package com.seldezo.client.core

import org.json.JSONArray
import org.json.JSONObject

/**
 * An interface for the settings provider.
 */
interface SettingsProvider : SettingsStore {
    /**
     * Settings source.
     */
    val settingsSource: SettingsSource

    /**
     * Returns a config value object.
     */
    fun settingA(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingA0(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingA1(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingA2(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingB(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingB0(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingB1(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingB2(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingC(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingC0(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingC1(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingC2(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingD(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingD0(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingD1(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingD2(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingE(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingE0(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingE1(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingE2(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingF(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingF0(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingF1(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingF2(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingG(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingG0(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingG1(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingG2(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingH(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingH0(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingH1(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingI(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingI0(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingI1(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingJ(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingJ0(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingJ1(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingK(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingK0(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingK1(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingL(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingL0(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingL1(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingM(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingM0(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingM1(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingN(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingN0(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingN1(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingO(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingO0(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingO1(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingP(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingP0(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingP1(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingQ(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingQ0(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingQ1(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingR(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingR0(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingR1(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingS(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingS0(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingS1(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingT(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingT0(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingT1(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingU(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingU0(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingU1(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingV(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingV0(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingV1(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingW(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingW0(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingW1(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingX(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingX0(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingX1(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingY(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingY0(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingY1(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingZ(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingZ0(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingZ1(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingLowerA0(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingLowerA1(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingLowerA2(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingLowerB0(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingLowerB1(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingLowerB2(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingLowerC0(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingLowerC1(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingLowerC2(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingLowerD(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingLowerD0(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingLowerD1(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingLowerD2(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingLowerE0(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingLowerE1(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingLowerE2(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingLowerF0(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingLowerF1(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingLowerF2(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingLowerG0(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingLowerG1(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingLowerG2(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingLowerH0(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingLowerH1(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingLowerH2(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingLowerI0(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingLowerI1(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingLowerI2(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingLowerJ(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingLowerJ0(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingLowerJ1(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingLowerJ2(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingLowerK0(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingLowerK1(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingLowerK2(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingLowerL0(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingLowerL1(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingLowerL2(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingLowerM(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingLowerM0(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingLowerM1(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingLowerM2(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingLowerN(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingLowerN0(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingLowerN1(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingLowerN2(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingLowerO0(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingLowerO1(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingLowerO2(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingLowerO(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingLowerP0(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingLowerP1(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingLowerP2(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingLowerQ0(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingLowerQ1(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingLowerQ2(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingLowerR0(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingLowerR1(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingLowerR2(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingLowerS0(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingLowerS1(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingLowerS2(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingLowerT(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingLowerT0(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingLowerT1(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingLowerT2(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingLowerU(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingLowerU0(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingLowerU1(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingLowerU2(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingLowerV(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingLowerV0(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingLowerV1(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingLowerV2(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingLowerW(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingLowerW0(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingLowerW1(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingLowerW2(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingLowerX0(): ConfigValue

    /**
     * Returns the config storage.
     */
    fun settingLowerX1(): ConfigStorage

    /**
     * Returns a config value object.
     */
    fun settingLowerX2(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingLowerX(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingLowerY0(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingLowerY1(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingLowerY2(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingLowerY(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingLowerZ0(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingLowerZ1(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingLowerZ2(): ConfigValue

    /**
     * Returns a config value object.
     */
    fun settingLowerZ(): ConfigValue

    /**
     * Returns a config value object with custom name.
     */
    fun settingLowerM(name: String): ConfigValue

    /**
     * Returns string config value.
     */
    fun stringD(name: String): String

    /**
     * Writes int config value.
     */
    fun setInt(key: String, value: Int)

    /**
     * Returns int config value.
     */
    fun intP(name: String): Int

    /**
     * Returns boolean config value.
     */
    fun hasC(name: String): Boolean

    /**
     * Writes long value.
     */
    fun setLong(key: String, value: Long)

    /**
     * Returns long value.
     */
    fun longI(name: String): Long

    /**
     * Writes JSON array value.
     */
    fun setJsonArray(key: String, value: JSONArray)

    /**
     * Returns JSON array value.
     */
    fun jsonArrayN(name: String): JSONArray?

    /**
     * Returns boolean config value.
     */
    fun hasE(name: String): Boolean

    /**
     * Writes boolean config value.
     */
    fun setBoolean(key: String, value: Boolean)

    /**
     * Removes value.
     */
    fun removeL(key: String)

    /**
     * Writes string config value.
     */
    fun setString(key: String, value: String)

    /**
     * Returns string config value.
     */
    fun stringF(): String

    /**
     * Writes JSON config value.
     */
    fun setJson(json: JSONObject)
}
