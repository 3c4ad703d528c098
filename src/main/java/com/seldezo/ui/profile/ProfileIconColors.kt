/*
 * Holds the colors for profile icons: a fixed background and foreground pair for each theme, and
 * palettes from which a color is picked by hashing an id. Built-in defaults are used until
 * setResources loads the real values, and later calls can replace them. The news bot getters read
 * their colors from resources on every call while resources are set.
 */
package com.seldezo.ui.profile

import android.content.res.Resources
import app.collections.StringUtils
import net.beltator.R

object ProfileIconColors {
    private var resources: Resources? = null
    /**
     * Each palette below starts with exactly one entry, so hashToIndex never takes a modulo by
     * zero before resources are loaded.
     */
    private var defaultBackgroundLight = -0x1
    private var foregroundLight = -0x1000000
    private var backgroundDark = -0x1000000
    private var foregroundDark = -0x1
    private var backgroundLightColors = intArrayOf(-0x1)
    private var foregroundLightColors = intArrayOf(-0x1000000)
    private var backgroundDarkColors = intArrayOf(-0x1000000)
    private var foregroundDarkColors = intArrayOf(-0x1)

    @JvmStatic
    fun setResources(res: Resources?) {
        resources = res
        // Null only clears resources. The colors already loaded stay in place, and the news bot getters
        // fall back to them.
        if (res == null) return
        backgroundDark = res.getColor(R.color.profile_icon_background_grey_dark)
        defaultBackgroundLight = res.getColor(R.color.profile_icon_background_grey_light)
        foregroundDark = res.getColor(R.color.profile_icon_foreground_grey_dark)
        foregroundLight = res.getColor(R.color.profile_icon_foreground_grey_light)
        val backL = res.getIntArray(R.array.profile_icon_background_light)
        val backD = res.getIntArray(R.array.profile_icon_background_dark)
        val foreL = res.getIntArray(R.array.profile_icon_foreground_light)
        val foreD = res.getIntArray(R.array.profile_icon_foreground_dark)
        // The light and dark palettes are replaced only as a non-empty pair of equal size. This
        // means an index picked for one theme is always valid in the other. Otherwise the previous
        // pair stays.
        if (backL.isNotEmpty() && backL.size == backD.size) {
            backgroundLightColors = backL
            backgroundDarkColors = backD
        }
        if (foreL.isNotEmpty() && foreL.size == foreD.size) {
            foregroundLightColors = foreL
            foregroundDarkColors = foreD
        }
    }

    @JvmStatic
    fun getBackgroundColor(lightTheme: Boolean) =
        if (lightTheme) defaultBackgroundLight else backgroundDark

    @JvmStatic
    fun getForegroundColor(lightTheme: Boolean) =
        if (lightTheme) foregroundLight else foregroundDark

    /**
     * Unlike the grey getters, this one reads Resources on each call instead of using a field
     * loaded by setResources.
     */
    @JvmStatic
    fun getNewsBotBackgroundColor(lightTheme: Boolean) =
        resources?.getColor(
            if (lightTheme) R.color.profile_icon_background_2_light
            else R.color.profile_icon_background_2_dark
        ) ?: getBackgroundColor(lightTheme)

    @JvmStatic
    fun getNewsBotForegroundColor(lightTheme: Boolean) =
        resources?.getColor(
            if (lightTheme) R.color.profile_icon_foreground_2_light
            else R.color.profile_icon_foreground_2_dark
        ) ?: getForegroundColor(lightTheme)

    /**
     * A given id maps to the same index in both palettes, so an icon keeps the same slot when the
     * theme changes.
     */
    @JvmStatic
    fun getBackgroundColorFor(id: String?, lightTheme: Boolean): Int {
        val colors = if (lightTheme) backgroundLightColors else backgroundDarkColors
        return colors[hashToIndex(id, colors.size)]
    }

    @JvmStatic
    fun getForegroundColorFor(id: String?, lightTheme: Boolean): Int {
        val colors = if (lightTheme) foregroundLightColors else foregroundDarkColors
        return colors[hashToIndex(id, colors.size)]
    }

    /**
     * Sums the UTF-8 bytes of the id, then reduces the sum modulo the palette size. For example,
     * "ab" gives bytes 97 and 98, a sum of 195, and with 8 colors the index is 195 % 8 = 3. Bytes
     * are signed, and toChar().code turns a negative byte into a large value: -61 becomes 65475.
     * If toUtf8Bytes returns null, the sum stays 0 and index 0 is chosen.
     */
    private fun hashToIndex(id: String?, colorsCount: Int): Int {
        var sum = 0
        StringUtils.toUtf8Bytes(id)?.forEach { b -> sum += b.toChar().code }
        val index = sum % colorsCount
        // Many large byte values can overflow the sum into a negative number. Because % keeps the
        // sign, a negative remainder is shifted back into range.
        return if (index < 0) index + colorsCount else index
    }
}
