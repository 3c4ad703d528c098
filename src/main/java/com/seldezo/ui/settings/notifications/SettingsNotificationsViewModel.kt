package com.seldezo.ui.settings.notifications

import com.seldezo.ui.settings.notifications.ClientAction as Sounds
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.seldezo.ui.settings.SettingsEnvironment
import com.seldezo.ui.settings.SettingsPresenter

/**
 * Builds the fixed list of rows for the notifications screen and holds the screen title.
 */
class SettingsNotificationsViewModel(
    environment: SettingsEnvironment,
    launchDetailView: (String, String) -> Unit
): SettingsPresenter(environment) {

    companion object {
        // Option value paired with its localization key
        private val systemNotificationsOptions = arrayOf(
            Pair("all", "system_notifications_all"),
            Pair("users", "system_notifications_users"),
            Pair("none", "system_notifications_none")
        )
    }

    /**
     * Settings are read once at construction, and the rows share these same objects.
     */
    private val ctsAlertSetting = environment.preferences2.audioCTS()
    private val ctsAlertSound = environment.preferences2.vibrateCTS()
    private val pttUpAlertSetting = environment.preferences2.audioPttUp()
    private val pttUpOfflineSetting = environment.preferences2.audioPttUpOffline()
    private val incomingAlertSetting = environment.preferences2.audioIncomingMessage()
    private val incomingAlertSound = environment.preferences2.vibrateIncoming()
    private val incomingOverAlertSetting = environment.preferences2.audioIncomingOver()
    private val chatMessageSetting = environment.preferences2.incomingChatMessage()
    private val alertMessageSetting = environment.preferences2.incomingAlertMessage()
    private val chatMessageSound = environment.preferences2.incomingChatMessageVibrate()
    private val defaultContactAlertSetting = environment.preferences2.audioDefaultContactSelected()
    private val errorAlertSetting = environment.preferences2.audioError()
    private val connectionLostSetting = environment.preferences2.audioConnectionLost()
    private val connectionRestoredSetting = environment.preferences2.audioConnectionRestored()
    private val visualAlertsInBackgroundSetting = environment.preferences2.notificationIncoming()
    private val systemNotificationsSetting = environment.preferences2.systemNotifications()

    private val mutableTitle = MutableLiveData<String>()
    val title: LiveData<String> = mutableTitle

    /**
     * List order is screen order, and each SectionItem header comes before its own rows.
     */
    val items = MutableLiveData<List<SettingsPresenter>>()

    init {
        // A null sound argument means that row has no custom sound. showDivider = true marks the
        // last row of each section: PTT offline, alert message and connection restored.
        items.value = listOf(
            VolumeViewModel(environment),
            SectionItem(environment, "options_ptt_alerts_title"),
            SoundSettingViewModel(
                environment,
                AlertSoundSetting(
                    "alert_cts", ctsAlertSetting, ctsAlertSound, environment.preferences2.fileCTS(), Sounds.ACTION_2
                ),
                launchDetailView
            ),
            SoundSettingViewModel(
                environment,
                AlertSoundSetting(
                    "alert_pttup", pttUpAlertSetting, null, environment.preferences2.filePttUp(), Sounds.ACTION_3
                ),
                launchDetailView
            ),
            SoundSettingViewModel(
                environment,
                AlertSoundSetting(
                    "alert_incoming",
                    incomingAlertSetting,
                    incomingAlertSound,
                    environment.preferences2.fileIncoming(),
                    Sounds.ACTION_4
                ),
                launchDetailView
            ),
            SoundSettingViewModel(
                environment,
                AlertSoundSetting(
                    "alert_incoming_over",
                    incomingOverAlertSetting,
                    null,
                    environment.preferences2.fileIncomingOver(),
                    Sounds.ACTION_5
                ),
                launchDetailView
            ),
            SoundSettingViewModel(
                environment,
                AlertSoundSetting(
                    "alert_pttup_offline",
                    pttUpOfflineSetting,
                    null,
                    environment.preferences2.filePttUpOffline(),
                    Sounds.ACTION_6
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
                    environment.preferences2.fileUserTextMessage(),
                    Sounds.ACTION_7
                ),
                launchDetailView
            ),
            SoundSettingViewModel(
                environment,
                AlertSoundSetting(
                    "options_alert_message",
                    alertMessageSetting,
                    null,
                    environment.preferences2.fileCallAlert(),
                    Sounds.ACTION_8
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
                    environment.preferences2.fileDefaultContactSelected(),
                    Sounds.ACTION_9
                ),
                launchDetailView
            ),
            SoundSettingViewModel(
                environment,
                AlertSoundSetting(
                    "alert_error",
                    errorAlertSetting, null, environment.preferences2.fileError(), Sounds.ACTION_10
                ),
                launchDetailView
            ),
            SoundSettingViewModel(
                environment,
                AlertSoundSetting(
                    "alert_connection_lost",
                    connectionLostSetting,
                    null,
                    environment.preferences2.fileConnectionLost(),
                    Sounds.ACTION_0
                ),
                launchDetailView
            ),
            SoundSettingViewModel(
                environment,
                AlertSoundSetting(
                    "alert_connection_restored",
                    connectionRestoredSetting,
                    null,
                    environment.preferences2.fileConnectionRestored(),
                    Sounds.ACTION_1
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

        // Sets the initial title so observers get a value as soon as they attach.
        onDeactivate()
    }

    override fun onStart() {
        // Forwarded to every row; nothing happens while items is unset.
        items.value?.let { it.forEach { item -> item.onStart() } }
    }

    override fun onStop() {
        // Each row is stopped first and then deactivated.
        items.value?.let { it.forEach { item -> item.onStop(); item.onDeactivate() } }
    }


    override fun onDeactivate() {
        mutableTitle.value = getSetting("options_alerts")
    }

    override fun onRelease() {
        mutableTitle.value = getSetting("options_alerts")
    }

    /**
     * The environment state is reloaded before any row is activated. The cast throws
     * ClassCastException if the environment is another type.
     */
    override fun onCleared() {
        super.onCleared()

        (environment as SettingsEnvironment).refresh()
        items.value?.let { it.forEach { item -> item.onActivate() } }

        // Only these two settings are registered here.
        visualAlertsInBackgroundSetting.register()
        systemNotificationsSetting.register()
    }
}
