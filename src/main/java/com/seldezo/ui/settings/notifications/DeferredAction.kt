/*
 * Runs a deferred refresh chosen by kind. Kind 0 deactivates a VolumeViewModel and kind 1 updates
 * the vibrate icon. Kind 2 runs the test when the primary sound is on, then updates the icons and
 * summary.
 */
package com.seldezo.ui.settings.notifications

class DeferredAction(
    private val kind: Int,
    private val target: Any,
) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0 -> (target as VolumeViewModel).onDeactivate()
            1 -> (target as SoundSettingViewModel).updateVibrateIcon()
            2 -> {
                target as SoundSettingViewModel
                if (target.setting.primarySound?.value as Boolean) {
                    target.setting.test.invoke()
                }
                target.updateVolumeIcons()
                target.updateSoundSummary()
            }
            else -> throw NullPointerException()
        }
    }
}
