package com.seldezo.ui

import app.collections.StringHelper

data class AppBarItem(val id: Int, val text: String?, val mode: Int, val icon: String?, val buttonEvents: LayoutBoundsListener?) {
    // The names the main screen's menu code reads them under.
    fun getTitle(): String? = text

    fun getShowAsAction(): Int = mode

    fun getIconOptions(): LayoutBoundsListener? = buttonEvents

    // Button events are not compared.
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other == null || other !is AppBarItem) {
            return false
        }
        // Text and icon may be null and are compared through StringHelper.compareText;
        // buttonEvents is ignored.
        return id == other.id && StringHelper.compareText(text, other.text) == 0 && mode == other.mode && StringHelper.compareText(icon, other.icon) == 0
    }

    // Only fields compared exactly by equals take part, so equal items hash alike.
    override fun hashCode(): Int = 31 * id + mode
}
