/*
 * Exposes model.stepsToPercent as an (Int) -> Int? function object.
 */
package com.seldezo.ui.settings.appearance

internal class ThemeSelectHandler(private val model: SettingsAppearanceViewModel):
    (Int) -> Int?
{
    override fun invoke(i: Int): Int?
    {
        return model.stepsToPercent(i)
    }
}
