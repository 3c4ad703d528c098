package app.shared.prefs

/**
 * Attached to the app state (AppServices.getAppState().attach): hears when the preference to keep
 * the service's notification shown at all times (the alwaysOn setting) changes.
 */
interface PreferenceListener {
    fun onAlwaysShowNotificationChanged(show: Boolean)
}
