/*
 * Resolves concrete icon colors and shadow sizes for each IconStyle. Every color getter takes a
 * nullable style, picks a color resource in a when, then resolves it through the application
 * resources from SeldezoBase; a null style returns 0 without reading resources. Adaptive styles
 * such as DEFAULT, APPBAR or ORANGE choose their light or dark resource from isDarkMode, which
 * casts a config value to Boolean on each call and throws if it is not one. Fixed styles such as
 * WHITE, DARK or BLUE_LIGHT always map to one resource.
 */
package com.seldezo.ui

import com.seldezo.platform.ServiceLocator
import net.beltator.R

/**
 * Each color getter in the companion lists every constant in a when used as an expression, so
 * adding a constant here fails compilation until each getter gives it a color; getShadowSize and
 * getGlowColor use else instead and would give a new constant 0.
 */
enum class IconStyle {
    DEFAULT,
    DEFAULT_INVERSE,
    DEFAULT_PRIMARY,
    DEFAULT_PRIMARY_INVERSE,
    DEFAULT_SECONDARY,
    DEFAULT_SECONDARY_INVERSE,
    DEFAULT_PASTEL,
    APPBAR,
    APPBAR_INVERSE,
    WHITE,
    BLACK,
    WHITE_WITH_SHADOW,
    BLACK_WITH_GLOW,
    DARK,
    LIGHT,
    DARK_SECONDARY,
    LIGHT_SECONDARY,
    ORANGE,
    ORANGE_DARK,
    ORANGE_LIGHT,
    GREEN,
    GREEN_DARK,
    GREEN_LIGHT,
    BLUE,
    BLUE_DARK,
    BLUE_LIGHT,
    GREY,
    GREY_DARK,
    GREY_LIGHT,
    RED,
    RED_DARK,
    RED_LIGHT;

    /**
     * The companion is named IconColors, so Kotlin callers write IconStyle.getAppbarColor(style)
     * while Java callers go through IconStyle.IconColors.
     */
    companion object IconColors {
        /**
         * Only the two shadow styles get a size, taken from the icon_shadow_size dimension and
         * converted to Float; any other style, and null, falls to else and yields 0f.
         */
        fun getShadowSize(style: IconStyle?): Float = when (style) {
            WHITE_WITH_SHADOW, BLACK_WITH_GLOW -> ListUtils.getDimension(R.dimen.icon_shadow_size).toFloat()
            else -> 0f
        }

        /**
         * The halo takes the opposite color of the icon, so WHITE_WITH_SHADOW gets ic_black and
         * BLACK_WITH_GLOW gets ic_white. Any other style or null returns 0 from inside the when,
         * before resources are read.
         */
        fun getGlowColor(style: IconStyle?): Int {
            val theme = when (style) {
                WHITE_WITH_SHADOW -> R.color.ic_black
                BLACK_WITH_GLOW -> R.color.ic_white
                else -> return 0
            }
            return SeldezoBase.get().resources.getColor(theme)
        }

        /**
         * Main icon tint. Adaptive styles take their light resource when isDarkMode is true:
         * DEFAULT gives ic_light in dark mode and ic_dark otherwise. INVERSE variants swap that
         * choice, so DEFAULT_INVERSE gives ic_dark in dark mode. DEFAULT_PASTEL shares the DEFAULT
         * branch, and the shadow and glow styles share the base color of WHITE and BLACK.
         */
        fun getAppbarColor(style: IconStyle?): Int {
            val theme = when (style) {
                null -> return 0
                DEFAULT, DEFAULT_PASTEL -> if (isDarkMode) R.color.ic_light else R.color.ic_dark
                DEFAULT_INVERSE -> if (isDarkMode) R.color.ic_dark else R.color.ic_light
                DEFAULT_PRIMARY -> if (isDarkMode) R.color.ic_primary_light else R.color.ic_primary_dark
                DEFAULT_PRIMARY_INVERSE -> if (isDarkMode) R.color.ic_primary_dark else R.color.ic_primary_light
                DEFAULT_SECONDARY -> if (isDarkMode) R.color.ic_secondary_light else R.color.ic_secondary_dark
                DEFAULT_SECONDARY_INVERSE -> if (isDarkMode) R.color.ic_secondary_dark else R.color.ic_secondary_light
                APPBAR -> if (isDarkMode) R.color.ic_appbar_light else R.color.ic_appbar_dark
                APPBAR_INVERSE -> if (isDarkMode) R.color.ic_appbar_dark else R.color.ic_appbar_light
                WHITE, WHITE_WITH_SHADOW -> R.color.ic_white
                BLACK, BLACK_WITH_GLOW -> R.color.ic_black
                DARK -> R.color.ic_dark
                LIGHT -> R.color.ic_light
                DARK_SECONDARY -> R.color.ic_secondary_dark
                LIGHT_SECONDARY -> R.color.ic_secondary_light
                ORANGE -> if (isDarkMode) R.color.ic_orange_light else R.color.ic_orange_dark
                ORANGE_DARK -> R.color.ic_orange_dark
                ORANGE_LIGHT -> R.color.ic_orange_light
                GREEN -> if (isDarkMode) R.color.ic_green_light else R.color.ic_green_dark
                GREEN_DARK -> R.color.ic_green_dark
                GREEN_LIGHT -> R.color.ic_green_light
                BLUE -> if (isDarkMode) R.color.ic_blue_light else R.color.ic_blue_dark
                BLUE_DARK -> R.color.ic_blue_dark
                BLUE_LIGHT -> R.color.ic_blue_light
                GREY -> if (isDarkMode) R.color.ic_grey_light else R.color.ic_grey_dark
                GREY_DARK -> R.color.ic_grey_dark
                GREY_LIGHT -> R.color.ic_grey_light
                RED -> if (isDarkMode) R.color.ic_red_light else R.color.ic_red_dark
                RED_DARK -> R.color.ic_red_dark
                RED_LIGHT -> R.color.ic_red_light
            }
            // Every non-null branch yields a resource id, so null is the only input that returns 0
            // here.
            return SeldezoBase.get().resources.getColor(theme)
        }

        /**
         * The adaptive group, which here includes the colored styles such as GREEN, follows
         * isDarkMode, so GREEN in dark mode gives ic_red_light. INVERSE styles take the opposite
         * shade, and DEFAULT_PASTEL has its own pastel pair. WHITE, DARK and the _DARK styles
         * always get ic_red_dark, while BLACK, LIGHT and the _LIGHT styles always get
         * ic_red_light.
         */
        fun getRedColor(style: IconStyle?): Int {
            val theme = when (style) {
                null -> return 0
                DEFAULT, DEFAULT_PRIMARY, DEFAULT_SECONDARY, APPBAR, ORANGE, GREEN, BLUE, GREY, RED -> if (isDarkMode) R.color.ic_red_light else R.color.ic_red_dark
                DEFAULT_INVERSE, DEFAULT_PRIMARY_INVERSE, DEFAULT_SECONDARY_INVERSE, APPBAR_INVERSE -> if (isDarkMode) R.color.ic_red_dark else R.color.ic_red_light
                DEFAULT_PASTEL -> if (isDarkMode) R.color.ic_red_pastel_light else R.color.ic_red_pastel_dark
                WHITE, WHITE_WITH_SHADOW, DARK, DARK_SECONDARY, ORANGE_DARK, GREEN_DARK, BLUE_DARK, GREY_DARK, RED_DARK -> R.color.ic_red_dark
                BLACK, BLACK_WITH_GLOW, LIGHT, LIGHT_SECONDARY, ORANGE_LIGHT, GREEN_LIGHT, BLUE_LIGHT, GREY_LIGHT, RED_LIGHT -> R.color.ic_red_light
            }
            return SeldezoBase.get().resources.getColor(theme)
        }

        /**
         * Same grouping as getRedColor, using orange resources and a separate pastel pair for
         * DEFAULT_PASTEL.
         */
        fun getOrangeColor(style: IconStyle?): Int {
            val theme = when (style) {
                null -> return 0
                DEFAULT, DEFAULT_PRIMARY, DEFAULT_SECONDARY, APPBAR, ORANGE, GREEN, BLUE, GREY, RED -> if (isDarkMode) R.color.ic_orange_light else R.color.ic_orange_dark
                DEFAULT_INVERSE, DEFAULT_PRIMARY_INVERSE, DEFAULT_SECONDARY_INVERSE, APPBAR_INVERSE -> if (isDarkMode) R.color.ic_orange_dark else R.color.ic_orange_light
                DEFAULT_PASTEL -> if (isDarkMode) R.color.ic_orange_pastel_light else R.color.ic_orange_pastel_dark
                WHITE, WHITE_WITH_SHADOW, DARK, DARK_SECONDARY, ORANGE_DARK, GREEN_DARK, BLUE_DARK, GREY_DARK, RED_DARK -> R.color.ic_orange_dark
                BLACK, BLACK_WITH_GLOW, LIGHT, LIGHT_SECONDARY, ORANGE_LIGHT, GREEN_LIGHT, BLUE_LIGHT, GREY_LIGHT, RED_LIGHT -> R.color.ic_orange_light
            }
            return SeldezoBase.get().resources.getColor(theme)
        }

        /**
         * Same grouping as getRedColor except for DEFAULT_PASTEL. With no pastel green, it sits in
         * the adaptive branch and resolves exactly as DEFAULT does.
         */
        fun getGreenColor(style: IconStyle?): Int {
            val theme = when (style) {
                null -> return 0
                DEFAULT, DEFAULT_PRIMARY, DEFAULT_SECONDARY, DEFAULT_PASTEL, APPBAR, ORANGE, GREEN, BLUE, GREY, RED -> if (isDarkMode) R.color.ic_green_light else R.color.ic_green_dark
                DEFAULT_INVERSE, DEFAULT_PRIMARY_INVERSE, DEFAULT_SECONDARY_INVERSE, APPBAR_INVERSE -> if (isDarkMode) R.color.ic_green_dark else R.color.ic_green_light
                WHITE, WHITE_WITH_SHADOW, DARK, DARK_SECONDARY, ORANGE_DARK, GREEN_DARK, BLUE_DARK, GREY_DARK, RED_DARK -> R.color.ic_green_dark
                BLACK, BLACK_WITH_GLOW, LIGHT, LIGHT_SECONDARY, ORANGE_LIGHT, GREEN_LIGHT, BLUE_LIGHT, GREY_LIGHT, RED_LIGHT -> R.color.ic_green_light
            }
            return SeldezoBase.get().resources.getColor(theme)
        }

        /**
         * Follows getRedColor's grouping, including its own pastel pair; for example BLUE_DARK
         * always gives ic_blue_dark in either mode.
         */
        fun getBlueColor(style: IconStyle?): Int {
            val theme = when (style) {
                null -> return 0
                DEFAULT, DEFAULT_PRIMARY, DEFAULT_SECONDARY, APPBAR, ORANGE, GREEN, BLUE, GREY, RED -> if (isDarkMode) R.color.ic_blue_light else R.color.ic_blue_dark
                DEFAULT_INVERSE, DEFAULT_PRIMARY_INVERSE, DEFAULT_SECONDARY_INVERSE, APPBAR_INVERSE -> if (isDarkMode) R.color.ic_blue_dark else R.color.ic_blue_light
                DEFAULT_PASTEL -> if (isDarkMode) R.color.ic_blue_pastel_light else R.color.ic_blue_pastel_dark
                WHITE, WHITE_WITH_SHADOW, DARK, DARK_SECONDARY, ORANGE_DARK, GREEN_DARK, BLUE_DARK, GREY_DARK, RED_DARK -> R.color.ic_blue_dark
                BLACK, BLACK_WITH_GLOW, LIGHT, LIGHT_SECONDARY, ORANGE_LIGHT, GREEN_LIGHT, BLUE_LIGHT, GREY_LIGHT, RED_LIGHT -> R.color.ic_blue_light
            }
            return SeldezoBase.get().resources.getColor(theme)
        }

        /**
         * Grey, like green, has no pastel variant, so DEFAULT_PASTEL resolves exactly as DEFAULT.
         */
        fun getGreyColor(style: IconStyle?): Int {
            val theme = when (style) {
                null -> return 0
                DEFAULT, DEFAULT_PRIMARY, DEFAULT_SECONDARY, DEFAULT_PASTEL, APPBAR, ORANGE, GREEN, BLUE, GREY, RED -> if (isDarkMode) R.color.ic_grey_light else R.color.ic_grey_dark
                DEFAULT_INVERSE, DEFAULT_PRIMARY_INVERSE, DEFAULT_SECONDARY_INVERSE, APPBAR_INVERSE -> if (isDarkMode) R.color.ic_grey_dark else R.color.ic_grey_light
                WHITE, WHITE_WITH_SHADOW, DARK, DARK_SECONDARY, ORANGE_DARK, GREEN_DARK, BLUE_DARK, GREY_DARK, RED_DARK -> R.color.ic_grey_dark
                BLACK, BLACK_WITH_GLOW, LIGHT, LIGHT_SECONDARY, ORANGE_LIGHT, GREEN_LIGHT, BLUE_LIGHT, GREY_LIGHT, RED_LIGHT -> R.color.ic_grey_light
            }
            return SeldezoBase.get().resources.getColor(theme)
        }

        // When set, the light variants of the icon colors are used for the regular styles
        val isDarkMode: Boolean
            get() = ServiceLocator.getConfig().lightTheme().value as Boolean
    }
}
