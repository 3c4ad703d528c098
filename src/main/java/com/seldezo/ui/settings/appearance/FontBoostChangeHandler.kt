/*
 * Exposes model.isDarkThemeIndex as an (Int) -> Boolean? function object.
 */
package com.seldezo.ui.settings.appearance

internal class FontBoostChangeHandler(private val model: SettingsAppearanceViewModel):
    (Int) -> Boolean?
{
    override fun invoke(i: Int): Boolean?
    {
        return model.isDarkThemeIndex(i)
    }
}
