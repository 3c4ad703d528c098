/*
 * Exposes model.indexIfEnabled as a (Boolean) -> Int? function object.
 */
package com.seldezo.ui.settings.appearance

internal class ThemeToggleHandler(private val model: SettingsAppearanceViewModel):
    (Boolean) -> Int?
{
    override fun invoke(p1: Boolean): Int?
    {
        return model.indexIfEnabled(p1)
    }
}
