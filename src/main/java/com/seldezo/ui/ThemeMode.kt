/*
 * Theme choices; applyTheme maps an IconStyle through one shared ColorMapper and throws if that
 * yields null.
 */
package com.seldezo.ui

enum class ThemeMode {
    DEFAULT,
    DARK,
    LIGHT;

    companion object {
        @JvmField
        val helper = ColorMapper()

        @JvmStatic
        fun applyTheme(color: IconStyle, theme: ThemeMode): IconStyle {
            return helper.mapColor(color, theme)!!
        }
    }
}
