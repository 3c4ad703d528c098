/*
 * Immutable pair of a label and an icon colour, built only through the create factory.
 */
package com.seldezo.ui

class ColorSpec {
    val label: String?
    val color: IconStyle?

    companion object ColorSpecFactory {
        @JvmStatic
        fun create(label: String?, color: IconStyle?): ColorSpec = ColorSpec(label, color)
    }

    private constructor(label: String?, color: IconStyle?) {
        this.label = label
        this.color = color
    }

}
