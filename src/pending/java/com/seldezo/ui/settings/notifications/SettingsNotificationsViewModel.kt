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
    launchDetailView: (SettingsDetailLauncher.Request) -> Unit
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
    private val ctsAlertSetting = environment.config.ctsAlertSetting
    private val ctsAlertSound = environment.config.ctsAlertSound
    private val pttUpAlertSetting = environment.config.pttUpAlertSetting
    private val pttUpOfflineSetting = environment.config.pttUpOfflineSetting
    private val incomingAlertSetting = environment.config.incomingAlertSetting
    private val incomingAlertSound = environment.config.incomingAlertSound
    private val incomingOverAlertSetting = environment.config.incomingOverAlertSetting
    private val chatMessageSetting = environment.config.chatMessageSetting
    private val alertMessageSetting = environment.config.alertMessageSetting
    private val chatMessageSound = environment.config.chatMessageSound
    private val defaultContactAlertSetting = environment.config.defaultContactAlertSetting
    private val errorAlertSetting = environment.config.errorAlertSetting
    private val connectionLostSetting = environment.config.connectionLostSetting
    private val connectionRestoredSetting = environment.config.connectionRestoredSetting
    private val visualAlertsInBackgroundSetting = environment.config.visualAlertsInBackgroundSetting
    private val systemNotificationsSetting = environment.config.systemNotificationsSetting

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
                SoundOption2(
                    "alert_cts", ctsAlertSetting, ctsAlertSound, environment.config.alertsVolumeSetting, Sounds.ACTION_2
                ),
                launchDetailView
            ),
            SoundSettingViewModel(
                environment,
                SoundOption2(
                    "alert_pttup", pttUpAlertSetting, null, environment.config.donePttVolumeSetting, Sounds.ACTION_3
                ),
                launchDetailView
            ),
            SoundSettingViewModel(
                environment,
                SoundOption2(
                    "alert_incoming",
                    incomingAlertSetting,
                    incomingAlertSound,
                    environment.config.incomingVolumeSetting,
                    Sounds.ACTION_4
                ),
                launchDetailView
            ),
            SoundSettingViewModel(
                environment,
                SoundOption2(
                    "alert_incoming_over",
                    incomingOverAlertSetting,
                    null,
                    environment.config.incomingOverVolumeSetting,
                    Sounds.ACTION_5
                ),
                launchDetailView
            ),
            SoundSettingViewModel(
                environment,
                SoundOption2(
                    "alert_pttup_offline",
                    pttUpOfflineSetting,
                    null,
                    environment.config.donePttOfflineVolumeSetting,
                    Sounds.ACTION_6
                ),
                launchDetailView,
                showDivider = true
            ),
            SectionItem(environment, "options_chat_alerts_title"),
            SoundSettingViewModel(
                environment,
                SoundOption2(
                    "options_chat_message",
                    chatMessageSetting,
                    chatMessageSound,
                    environment.config.chatMessageVolumeSetting,
                    Sounds.ACTION_7
                ),
                launchDetailView
            ),
            SoundSettingViewModel(
                environment,
                SoundOption2(
                    "options_alert_message",
                    alertMessageSetting,
                    null,
                    environment.config.alertMessageVolumeSetting,
                    Sounds.ACTION_8
                ),
                launchDetailView,
                showDivider = true
            ),
            SectionItem(environment, "options_other_alerts_title"),
            SoundSettingViewModel(
                environment,
                SoundOption2(
                    "alert_default_contact",
                    defaultContactAlertSetting, null,
                    environment.config.defaultContactAlertVolumeSetting,
                    Sounds.ACTION_9
                ),
                launchDetailView
            ),
            SoundSettingViewModel(
                environment,
                SoundOption2(
                    "alert_error",
                    errorAlertSetting, null, environment.config.errorAlertVolumeSetting, Sounds.ACTION_10
                ),
                launchDetailView
            ),
            SoundSettingViewModel(
                environment,
                SoundOption2(
                    "alert_connection_lost",
                    connectionLostSetting,
                    null,
                    environment.config.connectionLostSoundVolumeSetting,
                    Sounds.ACTION_0
                ),
                launchDetailView
            ),
            SoundSettingViewModel(
                environment,
                SoundOption2(
                    "alert_connection_restored",
                    connectionRestoredSetting,
                    null,
                    environment.config.connectionRestoredVolumeSetting,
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
        mutableTitle.value = localize("options_alerts")
    }

    override fun onRelease() {
        mutableTitle.value = localize("options_alerts")
    }

    /**
     * The environment state is reloaded before any row is activated. The cast throws
     * ClassCastException if the environment is another type.
     */
    override fun onCleared() {
        super.onCleared()

        (environment as SettingsEnvironment).reloadState()
        items.value?.let { it.forEach { item -> item.onActivate() } }

        // Only these two settings are registered here.
        visualAlertsInBackgroundSetting.register()
        systemNotificationsSetting.register()
    }
}
