/*
 * Builds the fixed list of alert settings rows once, in init, and exposes it as items together
 * with a read-only title. Each sound row wraps an AlertSoundSetting and shares the
 * launchDetailView callback. Its arguments are a localization key, an audio setting, an optional
 * vibrate setting, a file setting and a ClientAction. Only alert_cts, alert_incoming and
 * options_chat_message pass a vibrate setting; the others pass null. onStart, onStop and onCleared
 * walk every item in list order, while onDeactivate and onRelease only refresh the title.
 */
package com.seldezo.ui.settings.notifications

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.seldezo.ui.settings.SettingsEnvironment
import com.seldezo.ui.settings.SettingsPresenter

class SettingsNotificationsViewModel(
    environment: SettingsEnvironment,
    launchDetailView: (String, String) -> Unit
): SettingsPresenter(environment) {

    /**
     * Each pair holds the stored option value first and its localization key second. The array is
     * passed unchanged to the SoundChoiceItem row.
     */
    companion object {
        // Option value paired with its localization key
        private val systemNotificationsOptions = arrayOf(
            Pair("all", "system_notifications_all"),
            Pair("users", "system_notifications_users"),
            Pair("none", "system_notifications_none")
        )
    }

    /**
     * Setting handles are read once, when the model is built. The sound rows and the two register
     * calls in onCleared use these same instances, so a new environment needs a new model.
     */
    private val ctsAlertSetting = environment.appSettings.audioCTS()
    private val ctsAlertSound = environment.appSettings.vibrateCTS()
    private val pttUpAlertSetting = environment.appSettings.audioPttUp()
    private val pttUpOfflineSetting = environment.appSettings.audioPttUpOffline()
    private val incomingAlertSetting = environment.appSettings.audioIncomingMessage()
    private val incomingAlertSound = environment.appSettings.vibrateIncoming()
    private val incomingOverAlertSetting = environment.appSettings.audioIncomingOver()
    private val chatMessageSetting = environment.appSettings.incomingChatMessage()
    private val alertMessageSetting = environment.appSettings.incomingAlertMessage()
    private val chatMessageSound = environment.appSettings.incomingChatMessageVibrate()
    private val defaultContactAlertSetting = environment.appSettings.audioDefaultContactSelected()
    private val errorAlertSetting = environment.appSettings.audioError()
    private val connectionLostSetting = environment.appSettings.audioConnectionLost()
    private val connectionRestoredSetting = environment.appSettings.audioConnectionRestored()
    private val visualAlertsInBackgroundSetting = environment.appSettings.notificationIncoming()
    private val systemNotificationsSetting = environment.appSettings.systemNotifications()

    /**
     * The mutable backing is private and only a read-only view is exposed, so only this class
     * writes the title.
     */
    private val mutableTitle = MutableLiveData<String>()
    val title: LiveData<String> = mutableTitle

    /**
     * Public so adapters and listeners can observe and read the list. This class sets it only
     * once, in init.
     */
    val items = MutableLiveData<List<SettingsPresenter>>()

    init {
        // Eighteen rows in display order: a volume row, then four sections, each opened by a
        // SectionItem. The PTT section has five sound rows, chat has two and other alerts has
        // four. The last section holds a switch row and a choice row. The last sound row in each
        // of the first three sections sets showDivider = true; for example, alert_pttup_offline
        // closes the PTT section.
        items.value = listOf(
            VolumeViewModel(environment),
            SectionItem(environment, "options_ptt_alerts_title"),
            SoundSettingViewModel(
                environment,
                AlertSoundSetting(
                    "alert_cts", ctsAlertSetting, ctsAlertSound, environment.appSettings.fileCTS(), ClientAction.ACTION_2
                ),
                launchDetailView
            ),
            SoundSettingViewModel(
                environment,
                AlertSoundSetting(
                    "alert_pttup", pttUpAlertSetting, null, environment.appSettings.filePttUp(), ClientAction.ACTION_3
                ),
                launchDetailView
            ),
            SoundSettingViewModel(
                environment,
                AlertSoundSetting(
                    "alert_incoming",
                    incomingAlertSetting,
                    incomingAlertSound,
                    environment.appSettings.fileIncoming(),
                    ClientAction.ACTION_4
                ),
                launchDetailView
            ),
            SoundSettingViewModel(
                environment,
                AlertSoundSetting(
                    "alert_incoming_over",
                    incomingOverAlertSetting,
                    null,
                    environment.appSettings.fileIncomingOver(),
                    ClientAction.ACTION_5
                ),
                launchDetailView
            ),
            SoundSettingViewModel(
                environment,
                AlertSoundSetting(
                    "alert_pttup_offline",
                    pttUpOfflineSetting,
                    null,
                    environment.appSettings.filePttUpOffline(),
                    ClientAction.ACTION_6
                ),
                launchDetailView,
                showDivider = true
            ),
            SectionItem(environment, "options_chat_alerts_title"),
            SoundSettingViewModel(
                environment,
                AlertSoundSetting(
                    "options_chat_message",
                    chatMessageSetting,
                    chatMessageSound,
                    environment.appSettings.fileUserTextMessage(),
                    ClientAction.ACTION_7
                ),
                launchDetailView
            ),
            SoundSettingViewModel(
                environment,
                AlertSoundSetting(
                    "options_alert_message",
                    alertMessageSetting,
                    null,
                    environment.appSettings.fileCallAlert(),
                    ClientAction.ACTION_8
                ),
                launchDetailView,
                showDivider = true
            ),
            SectionItem(environment, "options_other_alerts_title"),
            SoundSettingViewModel(
                environment,
                AlertSoundSetting(
                    "alert_default_contact",
                    defaultContactAlertSetting, null,
                    environment.appSettings.fileDefaultContactSelected(),
                    ClientAction.ACTION_9
                ),
                launchDetailView
            ),
            SoundSettingViewModel(
                environment,
                AlertSoundSetting(
                    "alert_error",
                    errorAlertSetting, null, environment.appSettings.fileError(), ClientAction.ACTION_10
                ),
                launchDetailView
            ),
            SoundSettingViewModel(
                environment,
                AlertSoundSetting(
                    "alert_connection_lost",
                    connectionLostSetting,
                    null,
                    environment.appSettings.fileConnectionLost(),
                    ClientAction.ACTION_0
                ),
                launchDetailView
            ),
            SoundSettingViewModel(
                environment,
                AlertSoundSetting(
                    "alert_connection_restored",
                    connectionRestoredSetting,
                    null,
                    environment.appSettings.fileConnectionRestored(),
                    ClientAction.ACTION_1
                ),
                launchDetailView,
                showDivider = true
            ),
            SectionItem(environment, "visual_alerts_title"),
            SwitchItemViewModel(
                environment,
                visualAlertsInBackgroundSetting,
                "visual_alerts_in_background"
            ),
            SoundChoiceItem(
                environment,
                systemNotificationsOptions,
                systemNotificationsSetting,
                "system_notifications_title"
            )
        )

        // Sets the title before any observer attaches, so the activity sees a value on its first
        // observe.
        onDeactivate()
    }

    /**
     * Forwards to every item in list order; a null list does nothing.
     */
    override fun onStart() {
        items.value?.let { it.forEach { item -> item.onStart() } }
    }

    /**
     * Each item is stopped and then deactivated before the next item is touched.
     */
    override fun onStop() {
        items.value?.let { it.forEach { item -> item.onStop(); item.onDeactivate() } }
    }


    /**
     * Reads the options_alerts text again through getSetting, so the title follows the current
     * value each time this runs.
     */
    override fun onDeactivate() {
        mutableTitle.value = getSetting("options_alerts")
    }

    /**
     * Performs the same title refresh as onDeactivate.
     */
    override fun onRelease() {
        mutableTitle.value = getSetting("options_alerts")
    }

    /**
     * Runs in this order: super, environment refresh, onActivate on every item, then registration
     * of the visual-alerts and system-notifications settings.
     */
    override fun onCleared() {
        super.onCleared()

        (environment as SettingsEnvironment).refresh()
        items.value?.let { it.forEach { item -> item.onActivate() } }

        visualAlertsInBackgroundSetting.register()
        systemNotificationsSetting.register()
    }
}
