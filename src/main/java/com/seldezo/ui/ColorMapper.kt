/*
 * Maps an icon colour to the tone of the same hue that suits a theme, so any shade of red, green,
 * blue, grey or orange becomes that hue's normal, dark or light variant.
 */
package com.seldezo.ui

class ColorMapper {

    internal constructor()

    /**
     * Returns null if either argument is null; styles outside those five hues come back unchanged.
     * Example: GREEN_LIGHT with ThemeMode.DARK gives GREEN_DARK, and BLUE_DARK with DEFAULT gives
     * BLUE.
     */
    fun mapColor(original: IconStyle?, theme: ThemeMode?): IconStyle? {
        if (original == null || theme == null) {
            return null
        }
        var mapped = original

        when (original) {
            IconStyle.RED -> mapped = pickTone(theme, IconStyle.RED, IconStyle.RED_DARK, IconStyle.RED_LIGHT)
            IconStyle.RED_DARK -> mapped = pickTone(theme, IconStyle.RED, IconStyle.RED_DARK, IconStyle.RED_LIGHT)
            IconStyle.RED_LIGHT -> mapped = pickTone(theme, IconStyle.RED, IconStyle.RED_DARK, IconStyle.RED_LIGHT)
            IconStyle.GREEN -> mapped = pickTone(theme, IconStyle.GREEN, IconStyle.GREEN_DARK, IconStyle.GREEN_LIGHT)
            IconStyle.GREEN_DARK -> mapped = pickTone(theme, IconStyle.GREEN, IconStyle.GREEN_DARK, IconStyle.GREEN_LIGHT)
            IconStyle.GREEN_LIGHT -> mapped = pickTone(theme, IconStyle.GREEN, IconStyle.GREEN_DARK, IconStyle.GREEN_LIGHT)
            IconStyle.BLUE -> mapped = pickTone(theme, IconStyle.BLUE, IconStyle.BLUE_DARK, IconStyle.BLUE_LIGHT)
            IconStyle.BLUE_DARK -> mapped = pickTone(theme, IconStyle.BLUE, IconStyle.BLUE_DARK, IconStyle.BLUE_LIGHT)
            IconStyle.BLUE_LIGHT -> mapped = pickTone(theme, IconStyle.BLUE, IconStyle.BLUE_DARK, IconStyle.BLUE_LIGHT)
            IconStyle.GREY -> mapped = pickTone(theme, IconStyle.GREY, IconStyle.GREY_DARK, IconStyle.GREY_LIGHT)
            IconStyle.GREY_DARK -> mapped = pickTone(theme, IconStyle.GREY, IconStyle.GREY_DARK, IconStyle.GREY_LIGHT)
            IconStyle.GREY_LIGHT -> mapped = pickTone(theme, IconStyle.GREY, IconStyle.GREY_DARK, IconStyle.GREY_LIGHT)
            IconStyle.ORANGE -> mapped = pickTone(theme, IconStyle.ORANGE, IconStyle.ORANGE_DARK, IconStyle.ORANGE_LIGHT)
            IconStyle.ORANGE_DARK -> mapped = pickTone(theme, IconStyle.ORANGE, IconStyle.ORANGE_DARK, IconStyle.ORANGE_LIGHT)
            IconStyle.ORANGE_LIGHT -> mapped = pickTone(theme, IconStyle.ORANGE, IconStyle.ORANGE_DARK, IconStyle.ORANGE_LIGHT)
            else -> { }
        }
        return mapped
    }

    /**
     * The when lists DEFAULT, DARK and LIGHT with no else, so adding a ThemeMode constant stops
     * this from compiling until the new constant is handled.
     */
    private fun pickTone(theme: ThemeMode, normal: IconStyle, dark: IconStyle, light: IconStyle): IconStyle = when (theme) {
        ThemeMode.DEFAULT -> normal
        ThemeMode.DARK -> dark
        ThemeMode.LIGHT -> light
    }

}
