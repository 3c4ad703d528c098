package com.seldezo.core.icons

import com.seldezo.ui.IconStyle

/**
 * The colours screens ask icons in. Each is drawn in an [IconStyle], which follows dark mode
 * where the style does. TEAL has no style of its own and uses the light blue tone.
 */
enum class IconColor(val style: IconStyle) {
    DEFAULT(IconStyle.DEFAULT),
    DEFAULT_SECONDARY(IconStyle.DEFAULT_SECONDARY),
    APPBAR(IconStyle.APPBAR),
    WHITE(IconStyle.WHITE),
    BLACK(IconStyle.BLACK),
    RED(IconStyle.RED),
    ORANGE(IconStyle.ORANGE),
    GREEN(IconStyle.GREEN),
    BLUE(IconStyle.BLUE),
    TEAL(IconStyle.BLUE_LIGHT),
    GREY(IconStyle.GREY),
}
