package com.seldezo.ui.settings.behavior

/**
 * Maps an integer id to a view model action. target must be a BehaviorSettingsViewModel or the
 * cast throws. Ids 0 and 10 run the same handler, as do 4 and 5.
 */
class BehaviorAction(private val id: Int, private val target: Any) : () -> Unit {
    override fun invoke() = when (id) {
        0 -> (target as BehaviorSettingsViewModel).refreshPush()
        1 -> (target as BehaviorSettingsViewModel).refreshActivate()
        2 -> (target as BehaviorSettingsViewModel).refreshAlwaysOn()
        3 -> (target as BehaviorSettingsViewModel).refreshRunOnStartup()
        4 -> (target as BehaviorSettingsViewModel).refreshShowOnIncoming(false)
        5 -> (target as BehaviorSettingsViewModel).refreshShowOnIncoming(false)
        6 -> (target as BehaviorSettingsViewModel).refreshAutoAvailable()
        7 -> (target as BehaviorSettingsViewModel).refreshSaveCameraPhotos()
        8 -> (target as BehaviorSettingsViewModel).refreshUseSystemCamera()
        9 -> (target as BehaviorSettingsViewModel).refreshAutoBusy()
        10 -> (target as BehaviorSettingsViewModel).refreshPush()
        else -> throw NullPointerException()
    }
}
