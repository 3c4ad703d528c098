package com.seldezo.ui.settings.behavior

/**
 * Maps an integer id to a view model action. target must be a SettingsBehaviorViewModel or the
 * cast throws. Ids 0 and 10 run the same handler, as do 4 and 5.
 */
class BehaviorAction(private val id: Int, private val target: Any) : () -> Unit {
    override fun invoke() = when (id) {
        0 -> SettingsBehaviorViewModel.onBatteryOptimizationsClick(target as SettingsBehaviorViewModel)
        1 -> SettingsBehaviorViewModel.onDrawOverlaysClick(target as SettingsBehaviorViewModel)
        2 -> SettingsBehaviorViewModel.onAlwaysOnClick(target as SettingsBehaviorViewModel)
        3 -> SettingsBehaviorViewModel.onAutoStartClick(target as SettingsBehaviorViewModel)
        4 -> SettingsBehaviorViewModel.updateFlag(target as SettingsBehaviorViewModel, false)
        5 -> SettingsBehaviorViewModel.updateFlag(target as SettingsBehaviorViewModel, false)
        6 -> SettingsBehaviorViewModel.onPushNotificationsClick(target as SettingsBehaviorViewModel)
        7 -> SettingsBehaviorViewModel.onWakeOnIncomingClick(target as SettingsBehaviorViewModel)
        8 -> SettingsBehaviorViewModel.onStartOnAudioClick(target as SettingsBehaviorViewModel)
        9 -> SettingsBehaviorViewModel.onAutoBusyClick(target as SettingsBehaviorViewModel)
        10 -> SettingsBehaviorViewModel.onBatteryOptimizationsClick(target as SettingsBehaviorViewModel)
        else -> throw NullPointerException()
    }
}
