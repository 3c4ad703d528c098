/*
 * Stores each received Int into the model's fontBoosterManualSteps LiveData.
 */
package com.seldezo.ui.settings.appearance

internal class FontBoostValueHandler(private val model: SettingsAppearanceViewModel):
    (Int) -> Unit
{
    override fun invoke(i: Int)
    {
        model.fontBoosterManualSteps.value = i
    }
}
