/*
 * When invoked, asks the model to run refreshFontBooster.
 */
package com.seldezo.ui.settings.appearance

internal class ModelResetAction(private val model: SettingsAppearanceViewModel):
    () -> Unit
{
    override fun invoke()
    {
        model.refreshFontBooster()
    }
}
