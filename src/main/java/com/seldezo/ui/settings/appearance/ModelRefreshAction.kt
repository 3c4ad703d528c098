/*
 * Whatever Int it receives, asks the model to run refreshBoosterText.
 */
package com.seldezo.ui.settings.appearance

internal class ModelRefreshAction(private val model: SettingsAppearanceViewModel):
    (Int) -> Unit
{
    override fun invoke(i: Int)
    {
        model.refreshBoosterText()
    }
}
