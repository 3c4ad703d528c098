/*
 * Bundles a menu entry's id, icon, icon style and selection callback.
 */
package com.seldezo.ui.shareddevicesplugin

import com.seldezo.ui.IconStyle

class ShiftMenuItem(val id: Int, val icon: String, val iconType: IconStyle, val doMenu: () -> Boolean)
