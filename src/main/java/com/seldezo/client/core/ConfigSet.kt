package com.seldezo.client.core

import app.transport.ServerAddress
import org.json.JSONArray
import org.json.JSONObject

/**
 * The app's settings (AppSettings is the implementation): one accessor per named setting, typed
 * reads and writes by key, the login servers and the server-side values.
 *
 * The accessors that only some screens use under their own names are defaults here: each reads
 * the setting of that name (or the AppSettings setting it stands for), so they need no code in
 * AppSettings.
 */
interface ConfigSet {
    fun getSource(): SettingsSource
    fun jitterBufferSize(): ConfigValue
    fun recordWorkaround(): ConfigValue
    fun autoAvailable(): ConfigValue
    fun autoBusy(): ConfigValue
    fun maxVoiceMessageDuration(): ConfigValue
    fun enableSendLocation(): ConfigValue
    fun legacyBt(): ConfigValue
    fun simulateToggleMode(): ConfigValue
    fun recordHighQualityBluetooth(): ConfigValue
    fun restrictCreateAccounts(): ConfigValue
    fun amrFramesPerPacket(): ConfigValue
    fun fileConnectionRestored(): ConfigValue
    fun fileDispatchCallEndedAlert(): ConfigValue
    fun opusFrameSize(): ConfigValue
    fun incomingChatMessageAlias(): ConfigValue
    fun endShiftOnDeviceCharging(): ConfigValue
    fun maxChannelAlertRepeats(): ConfigValue
    fun fileCallAlertAlias(): ConfigValue
    fun fixedOrientation(): ConfigValue
    fun requireNameToStartShift(): ConfigValue
    fun fileUserTextMessageAlias(): ConfigValue
    fun audioEmergencyIncoming(): ConfigValue
    fun profileImagesEnabled(): ConfigValue
    fun speexFramesPerPacket(): ConfigValue
    fun enableOverlays(): ConfigValue
    fun incomingChatMessageAlias2(): ConfigValue
    fun vibrateCTS(): ConfigValue
    fun audioCTS(): ConfigValue
    fun foregroundOnPtt(): ConfigValue
    fun incomingAlertMessageAlias(): ConfigValue
    fun offlineUserAlerts(): ConfigValue
    fun fileUserTextMessageAlias2(): ConfigValue
    fun activateIncoming(): ConfigValue
    fun incomingAlertMessageAlias2(): ConfigValue
    fun playbackAmplifierGain(): ConfigValue
    fun offlineLocations(): ConfigValue
    fun hideOnInactivity(): ConfigValue
    fun snkaIntervalWiFi(): ConfigValue
    fun disableContactMute(): ConfigValue
    fun clientListeningPort(): ConfigValue
    fun geotrackingMinBatteryLevel(): ConfigValue
    fun showOnIncomingDisplayOn(): ConfigValue
    fun audioConnectionLost(): ConfigValue
    fun fileConnectionLost(): ConfigValue
    fun emergencyButtonHardwarePressDuration(): ConfigValue
    fun allowMessagesPlaybackDuringPhoneCall(): ConfigValue
    fun allowImageMessage(): ConfigValue
    fun voxEnabled(): ConfigValue
    fun expandedNotification(): ConfigValue
    fun incomingChatMessageAlias3(): ConfigValue
    fun audioPttUpOffline(): ConfigValue
    fun fileUserTextMessageAlias3(): ConfigValue
    fun amrBitrate(): ConfigValue
    fun saveCameraPhotos(): ConfigValue
    fun callAlertRepeatInterval(): ConfigValue
    fun enableFavorites(): ConfigValue
    fun emergencyButtonRequireConfirmation(): ConfigValue
    fun onDemandAudioMode(): ConfigValue
    fun fileEmergencyOutgoingCountdownEnd(): ConfigValue
    fun restrictContactRequests(): ConfigValue
    fun fileIncoming(): ConfigValue
    fun audioDefaultContactSelected(): ConfigValue
    fun serverHistory(): ConfigValue
    fun pttKey(): ConfigValue
    fun rlkaIntervalWiFi(): ConfigValue
    fun audioIncomingMessage(): ConfigValue
    fun asynchronousEnabled(): ConfigValue
    fun fileUserTextMessage(): ConfigValue
    fun useSystemCamera(): ConfigValue
    fun fileDispatchBroadcastAlert(): ConfigValue
    fun fileError(): ConfigValue
    fun passwordsMinLength(): ConfigValue
    fun fileDefaultContactSelected(): ConfigValue
    fun offlineChannelTexts(): ConfigValue
    fun voiceVolume(): ConfigValue
    fun restrictAddChannels(): ConfigValue
    fun useOnlyTcp(): ConfigValue
    fun audioError(): ConfigValue
    fun autostart(): ConfigValue
    fun geotrackingKeepAliveOnly(): ConfigValue
    fun incomingChatMessage(): ConfigValue
    fun sortChannelsByStatus(): ConfigValue
    fun speexBitrate(): ConfigValue
    fun offlineChannelImages(): ConfigValue
    fun audioLevelMeters(): ConfigValue
    fun notifyAboutUnansweredMessages(): ConfigValue
    fun enableTls(): ConfigValue
    fun audioPttUp(): ConfigValue
    fun disableLockScreen(): ConfigValue
    fun fileEmergencyOutgoingCountdownMiddle(): ConfigValue
    fun incomingChatMessageVibrateChoice(): ConfigValue
    fun fontBoost(): ConfigValue
    fun gcmVersion(): ConfigValue
    fun restrictAddContacts(): ConfigValue
    fun maxAlertRepeats(): ConfigValue
    fun fileUserTextMessageAlias4(): ConfigValue
    fun alertsVolume(): ConfigValue
    fun channelUsersImages(): ConfigValue
    fun useOnlyTcpWiFi(): ConfigValue
    fun rlkaInterval(): ConfigValue
    fun speexSampleRate(): ConfigValue
    fun filePttUpOffline(): ConfigValue
    fun enablePush(): ConfigValue
    fun filePttUp(): ConfigValue
    fun geotrackingRequirePower(): ConfigValue
    fun geotrackingReduceAccuracy(): ConfigValue
    fun notificationIncoming(): ConfigValue
    fun opusFramesPerPacket(): ConfigValue
    fun vibrateIncoming(): ConfigValue
    fun fileCallAlert(): ConfigValue
    fun enableIPQoS(): ConfigValue
    fun historyAutoAdvance(): ConfigValue
    fun adHocConversations(): ConfigValue
    fun fileEmergencyIncoming(): ConfigValue
    fun autoConnectChannels(): ConfigValue
    fun offlineUserImages(): ConfigValue
    fun incomingChatMessageAlias5(): ConfigValue
    fun forceComplexPasswords(): ConfigValue
    fun incomingChatMessageAlias6(): ConfigValue
    fun setVoiceVolume(): ConfigValue
    fun emergencyButtonChannelName(): ConfigValue
    fun audioIncomingOver(): ConfigValue
    fun recordAmplifierGain(): ConfigValue
    fun disableAnalytics(): ConfigValue
    fun audioEmergencyOutgoingCountdown(): ConfigValue
    fun geotrackingReportInterval(): ConfigValue
    fun debugLevel(): ConfigValue
    fun incomingChatMessageVibrate(): ConfigValue
    fun systemNotifications(): ConfigValue
    fun sharedDeviceRequiresPhoto(): ConfigValue
    fun recordingAutomaticGainEnabled(): ConfigValue
    fun allowCallAlertMessage(): ConfigValue
    fun fileUserTextMessageAlias5(): ConfigValue
    fun fileIncomingOver(): ConfigValue
    fun ainaPttSpp(): ConfigValue
    fun audioConnectionRestored(): ConfigValue
    fun statusLockdown(): ConfigValue
    fun enableSharedDeviceAccounts(): ConfigValue
    fun fileEmergencyOutgoingCountdownStart(): ConfigValue
    fun lightTheme(): ConfigValue
    fun showOnIncoming(): ConfigValue
    fun userWantsWearable(): ConfigValue
    fun presetupEnabled(): ConfigValue
    fun passwordsNumber(): ConfigValue
    fun geotracking(): ConfigValue
    fun opusBitrate(): ConfigValue
    fun playbackAutomaticGainEnabled(): ConfigValue
    fun userWantsBluetooth(): ConfigValue
    fun backgroundRemoteControl(): ConfigValue
    fun offlineUserVoices(): ConfigValue
    fun disablePerUserVolume(): ConfigValue
    fun endShiftOnAppExit(): ConfigValue
    fun snkaInterval(): ConfigValue
    fun incomingAlertMessage(): ConfigValue
    fun reselectDefaultContact(): ConfigValue
    fun fileCTS(): ConfigValue
    fun channelAlertRepeatInterval(): ConfigValue
    fun fileDispatchCallReceivedAlert(): ConfigValue
    fun contactImages(): ConfigValue
    fun passwordsNonAlphaNumeric(): ConfigValue
    fun alwaysOn(): ConfigValue
    fun enableNoiseSuppression(): ConfigValue
    fun fileDispatchCallAcceptedAlert(): ConfigValue
    fun opusSampleRate(): ConfigValue
    fun allowTextMessage(): ConfigValue
    fun bufferThreshold(): ConfigValue
    fun headsetMode(): ConfigValue
    fun passwordsUpperAndLowerCaseLetters(): ConfigValue
    fun gcmId(): ConfigValue
    fun startOnAudioPush(): ConfigValue
    fun offlineUserTexts(): ConfigValue
    fun groupContactsByPosition(): ConfigValue
    fun incomingChatMessageAlias7(): ConfigValue
    fun language(): ConfigValue
    val configText: String
    val loginServers: Array<ServerAddress>?
    fun settingNamed(s: String?): ConfigValue?
    fun getBackupLoginServer(): String?
    fun setBackupLoginServer(value: String?): Unit
    fun delete(settingName: String): Unit
    fun getString(name: String): String?
    fun getBoolean(name: String): Boolean
    fun getLong(name: String): Long
    fun getInt(name: String): Int
    fun getJsonArray(name: String): JSONArray?
    fun hasEntry(name: String): Boolean
    fun hasValue(name: String): Boolean
    fun isSet(name: String): Boolean
    fun remove(name: String): Unit
    fun updateString(name: String, value: String?): Unit
    fun updateBoolean(name: String, value: Boolean): Unit
    fun updateLong(name: String, value: Long): Unit
    fun updateJsonArray(name: String, value: JSONArray?): Unit
    fun updateInt(name: String, value: Int): Unit
    fun setString(name: String, value: String?): Unit
    fun setBoolean(name: String, value: Boolean): Unit
    fun setInt(name: String, value: Int): Unit
    fun setLong(name: String, value: Long): Unit
    fun setJsonArray(name: String, value: JSONArray?): Unit
    fun getString(name: String, default: String?, source: SettingScope): String?
    fun getBoolean(name: String, default: Boolean, source: SettingScope): Boolean
    fun getInt(name: String, default: Int, source: SettingScope): Int
    fun getLong(name: String, default: Long, source: SettingScope): Long
    fun getJsonArray(name: String, default: JSONArray?, source: SettingScope): JSONArray?
    val storage: ConfigStorage
    fun register(entry: ConfigValue): Unit
    fun addObserver(entry: ConfigValue, observer: ConfigObserver): Unit
    fun removeObserver(entry: ConfigValue, observer: ConfigObserver): Unit
    fun updateServerValues(value: JSONObject?): Unit
    fun setLoginServers(value: Array<ServerAddress>?): Unit

    // ---- accessors under the names some screens use
    /** The dark theme switch: the theme setting AppSettings is built with (held there as lightTheme). */
    fun getDarkTheme(): ConfigValue = lightTheme()
    fun darkTheme(): ConfigValue = lightTheme()
    /** Which message notifications the system shows: "all", "users" or "none" (systemNotifications). */
    val notificationMode: ConfigValue
        get() = systemNotifications()
    /** Counts in the status notification: contact alerts, and with it online contacts; unread messages. */
    fun getShowContactCounts(): ConfigValue = BooleanConfigValue(storage, "showContactCounts", getSource())
    fun getShowOnlineCount(): ConfigValue = BooleanConfigValue(storage, "showOnlineCount", getSource())
    fun getShowUnreadCount(): ConfigValue = BooleanConfigValue(storage, "showUnreadCount", getSource())
    /** Counts in the contacts notification: pending messages and requests, contact requests, channel invites. */
    val messagesSetting: ConfigValue
        get() = BooleanConfigValue(storage, "notifyMessages", getSource())
    val contactsSetting: ConfigValue
        get() = BooleanConfigValue(storage, "notifyContactRequests", getSource())
    val channelInvitesSetting: ConfigValue
        get() = BooleanConfigValue(storage, "notifyChannelInvites", getSource())
    /** Message notifications of a group-like sender are labelled by their message id (NotificationTargetFactory). */
    val groupAlerts: ConfigValue
        get() = BooleanConfigValue(storage, "groupAlerts", getSource())
    /** The incoming-event toasts (AlertPlayer): the alerts screen's "show incoming messages while in the background". */
    fun alertsEnabled(): ConfigValue = notificationIncoming()
    fun wakeOverride(): ConfigValue = BooleanConfigValue(storage, "wakeOverride", getSource())
    fun getAllowAddUsers(): ConfigValue = NegatedConfigValue(restrictAddContacts())
    /** Whether inviting friends shows (InviteView): the user may add contacts. Released by its holder. */
    fun inviteVisibility(): lib.common.observable.ObservableValue<Boolean> = lib.common.observable.ConfigObservableValue(getAllowAddUsers())
    fun connectEnabled(): ConfigValue = BooleanConfigValue(storage, "connectEnabled", getSource())
    fun getAllowAddChannels(): ConfigValue = NegatedConfigValue(restrictAddChannels())
    fun getHeadsetPrefSetting(): ConfigValue = userWantsBluetooth()
    fun getWearableSetting(): ConfigValue = userWantsWearable()
    /**
     * The Alerts screen's rows as AlertPlayer reads them: each event's sound file (the one its row's
     * preview plays, ClientAction: onReset the CTS row's, onResume the incoming one's ...), its switch
     * (sendEnabled audioCTS, callEnabled audioIncomingMessage ...) and its vibration (...Override).
     */
    fun activeDurationSetting(): ConfigValue = fileConnectionRestored()
    fun callAlert(): ConfigValue = fileIncoming()
    fun cancelAlert(): ConfigValue = fileConnectionLost()
    /** The alerts' volume, which AlertPlayer hands the player's setVolume. */
    fun getAlertDuration(): ConfigValue = alertsVolume()
    fun getLegacyBluetoothSetting(): ConfigValue = legacyBt()
    fun getShowIncomingRequests(): ConfigValue = NegatedConfigValue(restrictContactRequests())
    fun messageSound(): ConfigValue = fileUserTextMessage()
    fun missedAlert(): ConfigValue = filePttUpOffline()
    fun receiveAlert(): ConfigValue = fileIncomingOver()
    fun sendAlert(): ConfigValue = fileCTS()
    /** The alert message's sound: a received alert and its repeats (NotificationDelayPolicy). */
    fun shortAlert(): ConfigValue = fileCallAlert()
    fun standbyAlert(): ConfigValue = fileError()
    fun startEnabled(): ConfigValue = BooleanConfigValue(storage, "startEnabled", getSource())
    fun voiceAlert(): ConfigValue = filePttUp()
    fun wakeEnabled(): ConfigValue = BooleanConfigValue(storage, "wakeEnabled", getSource())
    fun wakeSetting(): ConfigValue = fileDefaultContactSelected()
    fun busyEnabled(): ConfigValue = BooleanConfigValue(storage, "busyEnabled", getSource())
    fun callEnabled(): ConfigValue = audioIncomingMessage()
    fun callOverride(): ConfigValue = vibrateIncoming()
    fun cancelEnabled(): ConfigValue = audioConnectionLost()
    fun connectAlert(): ConfigValue = settingNamed("connectAlert")!!
    fun connectFallback(): ConfigValue = settingNamed("connectFallback")!!
    fun connectSetting(): ConfigValue = settingNamed("connectSetting")!!
    fun defaultAccountSetting(): ConfigValue = settingNamed("defaultAccountSetting")!!
    fun emergencyAlert(): ConfigValue = settingNamed("emergencyAlert")!!
    fun emergencyEnabled(): ConfigValue = BooleanConfigValue(storage, "emergencyEnabled", getSource())
    fun getAutoChannels(): ConfigValue = autoConnectChannels()
    fun getAutoRun(): ConfigValue = autostart()
    fun getCameraOption(): ConfigValue = useSystemCamera()
    fun getRecentImages(): ConfigValue = contactImages()
    fun getShowChannelsInRecents(): ConfigValue = settingNamed("showChannelsInRecents")!!
    fun getShowUsersInRecents(): ConfigValue = settingNamed("showUsersInRecents")!!
    fun getSmartModeSetting(): ConfigValue = onDemandAudioMode()
    fun keepAliveSetting(): ConfigValue = alwaysOn()
    fun longAlert(): ConfigValue = settingNamed("longAlert")!!
    fun longEnabled(): ConfigValue = BooleanConfigValue(storage, "longEnabled", getSource())
    fun loudAlert(): ConfigValue = settingNamed("loudAlert")!!
    fun loudEnabled(): ConfigValue = BooleanConfigValue(storage, "loudEnabled", getSource())
    fun messageAlert(): ConfigValue = settingNamed("messageAlert")!!
    fun messageEnabled(): ConfigValue = BooleanConfigValue(storage, "messageEnabled", getSource())
    fun messageMode(): ConfigValue = incomingChatMessageVibrateChoice()
    fun messageSetting(): ConfigValue = incomingChatMessage()
    fun missedEnabled(): ConfigValue = audioPttUpOffline()
    fun readySetting(): ConfigValue = settingNamed("readySetting")!!
    fun receiveEnabled(): ConfigValue = audioIncomingOver()
    fun retryAlert(): ConfigValue = settingNamed("retryAlert")!!
    fun retryEnabled(): ConfigValue = BooleanConfigValue(storage, "retryEnabled", getSource())
    fun ringAlert(): ConfigValue = settingNamed("ringAlert")!!
    fun sendEnabled(): ConfigValue = audioCTS()
    fun sendOverride(): ConfigValue = vibrateCTS()
    fun shortEnabled(): ConfigValue = incomingAlertMessage()
    fun standbyEnabled(): ConfigValue = audioError()
    fun suspendEnabled(): ConfigValue = audioDefaultContactSelected()
    fun voiceEnabled(): ConfigValue = audioPttUp()
    fun voxAlert(): ConfigValue = settingNamed("voxAlert")!!
    fun wakeAlert(): ConfigValue = settingNamed("wakeAlert")!!

    /** Whether analytics may be sent (the inverse of disableAnalytics). */
    val analytics: ConfigValue
        get() = NegatedConfigValue(disableAnalytics())

    /** Whether message history is kept on the server. */
    val historyEnabled: ConfigValue
        get() = serverHistory()

    val historyEnabledSetting: ConfigValue
        get() = historyEnabled

    /** Longest voice message in seconds (maxVoiceMessageDuration). */
    val maxMessageTimeSec: Int
        get() = (maxVoiceMessageDuration().value as? Number)?.toInt() ?: 0

    /** The log level setting (debugLevel). */
    fun logLevel(): ConfigValue = debugLevel()

    /** The raw settings source. */
    fun getSettings(): SettingsSource = getSource()

    fun contains(key: String): Boolean = hasEntry(key)

    fun putInt(key: String, value: Int) = setInt(key, value)

    fun setValue(key: String, value: Int) = setInt(key, value)

    // ---- more accessors under the names the screens and requests use
    /** Offline delivery of location items (kind 512): off sends df 512 at sign-in and subscribe. */
    fun getDeliverySetting(): ConfigValue = BooleanConfigValue(storage, "deliverLocations", getSource())
    fun getDfSetting(): ConfigValue = getDeliverySetting()
    /** Whether popup menus (and the accounts menu) show check marks. */
    fun getMenuCheckmarksOption(): ConfigValue = BooleanConfigValue(storage, "menuCheckmarks", getSource())
    fun getMenuOption(): ConfigValue = getMenuCheckmarksOption()
    /** Accounts without a picture show the initials of their name. */
    fun initialsAvatarOption(): ConfigValue = BooleanConfigValue(storage, "initialsAvatars", getSource())
    /** Adding, editing and removing accounts: allowed unless restrictCreateAccounts is set. */
    fun getAddAccountEnabled(): ConfigValue = NegatedConfigValue(restrictCreateAccounts())
    fun getAccountsEditable(): ConfigValue = getAddAccountEnabled()
    fun accountRemovalEnabled(): ConfigValue = getAddAccountEnabled()
    fun getDarkModeFlag(): ConfigValue = getDarkTheme()
    /** The current channel's header row on top of the channel list. */
    fun getChannelHeaderEnabled(): lib.common.observable.ObservableValue<Boolean> =
        lib.common.observable.ConfigObservableValue(BooleanConfigValue(storage, "channelHeader", getSource()))
    /** Image messages show a thumbnail in the recents and history rows. */
    fun getShowImageThumbnails(): ConfigValue = BooleanConfigValue(storage, "imageThumbnails", getSource())
    fun getImagePreviewsEnabled(): lib.common.observable.ObservableValue<Boolean> =
        lib.common.observable.ConfigObservableValue(getShowImageThumbnails())
    fun getContactsEnabled(): ConfigValue = getAllowAddUsers()
    fun getAllowAddContacts(): lib.common.observable.ObservableValue<Boolean> = inviteVisibility()
    fun getHistoryOption(): ConfigValue = historyEnabled
    fun getLanguage(): ConfigValue = language()
    /** The largest side of a sent image, in pixels (historyImageSize). */
    fun getImageSize(): lib.common.observable.ObservableValue<Int> =
        lib.common.observable.ConfigObservableValue(IntSetting(storage, "historyImageSize", getSource()))
    /** The setting that decides whether images may be sent (the send-image menu item watches it). */
    fun createSetting(): ConfigValue = allowImageMessage()
}
