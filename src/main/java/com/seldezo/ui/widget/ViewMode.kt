/*
 * Enumerates two view states, EDIT and DISPLAY.
 */
package com.seldezo.ui.widget

enum class ViewMode {
    EDIT,
    DISPLAY
}
