/*
 * An item whose toString result is its name and whose title is always an empty string.
 */
package com.seldezo.ui.settings.appearance

import com.seldezo.client.core.NamedItem

class NamedValue (override val name: String): NamedItem
{
    override val title: String get() = ""
    override fun toString(): String { return name }
}
