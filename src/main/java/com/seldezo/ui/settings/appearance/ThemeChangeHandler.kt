/*
 * Exposes model.getLanguageCodeAt as an (Int) -> String? function object.
 */
package com.seldezo.ui.settings.appearance

internal class ThemeChangeHandler(private val model: SettingsAppearanceViewModel):
    (Int) -> String?
{
    override fun invoke(i: Int): String?
    {
        return model.getLanguageCodeAt(i)
    }
}
