package com.seldezo.ui.settings.behavior

/**
 * Maps an integer id to a view model action. target must be a BehaviorSettingsViewModel or the
 * cast throws. Ids 0 and 10 run the same handler, as do 4 and 5.
 */
class BehaviorAction(private val id: Int, private val target: Any) : () -> Unit {
    override fun invoke() = when (id) {
        0 -> BehaviorSettingsViewModel.onBatteryOptimizationsClick(target as BehaviorSettingsViewModel)
        1 -> BehaviorSettingsViewModel.onDrawOverlaysClick(target as BehaviorSettingsViewModel)
        2 -> BehaviorSettingsViewModel.onAlwaysOnClick(target as BehaviorSettingsViewModel)
        3 -> BehaviorSettingsViewModel.onAutoStartClick(target as BehaviorSettingsViewModel)
        4 -> BehaviorSettingsViewModel.updateFlag(target as BehaviorSettingsViewModel, false)
        5 -> BehaviorSettingsViewModel.updateFlag(target as BehaviorSettingsViewModel, false)
        6 -> BehaviorSettingsViewModel.onPushNotificationsClick(target as BehaviorSettingsViewModel)
        7 -> BehaviorSettingsViewModel.onWakeOnIncomingClick(target as BehaviorSettingsViewModel)
        8 -> BehaviorSettingsViewModel.onStartOnAudioClick(target as BehaviorSettingsViewModel)
        9 -> BehaviorSettingsViewModel.onAutoBusyClick(target as BehaviorSettingsViewModel)
        10 -> BehaviorSettingsViewModel.onBatteryOptimizationsClick(target as BehaviorSettingsViewModel)
        else -> throw NullPointerException()
    }
}
