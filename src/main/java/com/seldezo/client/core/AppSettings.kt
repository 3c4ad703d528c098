/*
 * Keeps the client's settings in a local JSON object, alongside optional server-supplied values
 * and a list of login servers. Each accessor wraps a named key in a new ConfigValue bound to this
 * object and the SettingsStore that supplies defaults. load must run first, because every read or
 * write of the local object throws until it has one. Typed setters compare the new value against
 * the stored value or the default, write under lock, and then tell the registry and that name's
 * observers. updateServerValues swaps the server values and notifies each observed name whose
 * value changed. Reads with scope ANY prefer a server value over a local one.
 */
package com.seldezo.client.core

import app.collections.ItemList
import app.collections.StringUtils
import app.transport.ServerAddress
import app.util.BufferPool
import com.seldezo.platform.MediaUtils
import com.seldezo.platform.ObjectList
import com.seldezo.platform.SettingsStore
import lib.common.observable.ConfigObservableValue
import lib.common.observable.ObservableValue
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Implements both ConfigItem and ConfigStorage, and storage returns this same object, so every
 * wrapper built below reads and writes through the getters and setters at the end of the class.
 * The three constructor values are the only ConfigValues not rebuilt per call; load attaches them
 * to this object.
 */
class AppSettings(
    private val lightTheme: ConfigValue,
    private val fontBoost: ConfigValue,
    private val fixedOrientation: ConfigValue
) : ConfigItem, ConfigStorage {
    /**
     * The local settings. This is null until load, and until then each getter, setter, isSet and
     * remove that reaches it throws Exception("Empty config"). It is guarded by lock and also
     * holds the "loginServers" array that mirrors servers.
     */
    private var config: JSONObject? = null
    /**
     * Receives removeObserver(this) after each committed local change and addObserver(this) after
     * each server update. It is null before load, in which case those calls are skipped.
     */
    private var listener: ConfigObserverRegistry? = null
    /**
     * Values sent by the server; for scope ANY or SERVER they win over local entries of the same
     * name. updateServerValues replaces the whole object, and readers use it without lock, copying
     * the reference once per read.
     */
    private var serverValues: JSONObject? = null
    /**
     * Supplies per-name defaults: the one-argument getters and the typed setters read
     * store.getValue(name)?.getValue() and cast it to the setting's type.
     */
    private val store = SettingsStore()
    /**
     * The login servers as ServerAddress objects, guarded by lock. updateLoginServers sorts them
     * with ServerAddress's default comparator; setLoginServers keeps the caller's order.
     */
    private val servers = ObjectList()
    /**
     * Observers keyed by setting name. Each pair keeps the ConfigValue it was added through, so
     * the filters in register and removeObserver can match on it. This map is guarded by its own
     * monitor, not by lock.
     */
    private val observers = HashMap<String, MutableList<Pair<ConfigValue, ConfigObserver>>>()

    /**
     * synchronization object
     */
    private val lock = Any()

    /**
     * Hands out the same SettingsStore instance that supplies the defaults used by the getters and
     * setters.
     */
    override fun getSource(): SettingsSource = store

    /**
     * Like the accessors below, this builds a new wrapper on every call, tied to this object and
     * store under a fixed key. Callers comparing wrappers by identity therefore get a different
     * instance each time.
     */
    override fun jitterBufferSize(): ConfigValue {
        return IntSetting(
            this,
            "jitterBufferSize",
            store)
    }

    override fun recordWorkaround(): ConfigValue {
        return ConfigItemWithDefault(this, "recordWorkaround", store)
    }

    override fun autoAvailable(): ConfigValue {
        return BooleanConfigValue(this, "autoAvailable", store)
    }

    override fun autoBusy(): ConfigValue {
        return BooleanConfigValue(this, "autoBusy", store)
    }

    override fun maxVoiceMessageDuration(): ConfigValue {
        return IntSetting(
            this,
            "maxVoiceMessageDuration",
            store)
    }

    override fun enableSendLocation(): ConfigValue {
        return BooleanConfigValue(this, "enableSendLocation", store)
    }

    override fun legacyBt(): ConfigValue {
        return IntSetting(
            this,
            "legacyBt",
            store)
    }

    override fun simulateToggleMode(): ConfigValue {
        return BooleanConfigValue(this, "simulateToggleMode", store)
    }

    override fun recordHighQualityBluetooth(): ConfigValue {
        return ConfigItemWithDefault(this, "recordHighQualityBluetooth", store)
    }

    /**
     * The key "restrictCreateAccounts" is read through NegatedConfigValue wrapping
     * ConfigItemWithDefault. restrictContactRequests, restrictAddChannels and restrictAddContacts
     * follow the same pattern.
     */
    override fun restrictCreateAccounts(): ConfigValue {
        return NegatedConfigValue(ConfigItemWithDefault(this, "restrictCreateAccounts", store))
    }

    override fun amrFramesPerPacket(): ConfigValue {
        return IntSetting(
            this,
            "amrFramesPerPacket",
            store)
    }

    override fun fileConnectionRestored(): ConfigValue {
        return StringPreference(this, "fileConnectionRestored", store)
    }

    override fun fileDispatchCallEndedAlert(): ConfigValue {
        return StringSetting(
            this,
            "fileDispatchCallEndedAlert",
            store)
    }

    override fun opusFrameSize(): ConfigValue {
        return IntSetting(
            this,
            "opusFrameSize",
            store)
    }

    /**
     * This returns a fresh wrapper for the "incomingChatMessage" key. Every
     * incomingChatMessageAlias method therefore writes the same entry and reaches the observers
     * listed under that name.
     */
    override fun incomingChatMessageAlias(): ConfigValue {
        return incomingChatMessage()
    }

    override fun endShiftOnDeviceCharging(): ConfigValue {
        return BooleanConfigValue(this, "endShiftOnDeviceCharging", store)
    }

    override fun maxChannelAlertRepeats(): ConfigValue {
        // The stored key is capitalised unlike the method name. JSON keys are case-sensitive, so
        // the string must stay exactly as written to keep reading entries already saved.
        return IntSetting(
            this,
            "MaxChannelAlertRepeats",
            store)
    }

    override fun fileCallAlertAlias(): ConfigValue {
        return fileCallAlert()
    }

    /**
     * Returns the constructor's instance on every call rather than a new wrapper; load attaches it
     * to this object.
     */
    override fun fixedOrientation(): ConfigValue {
        return this.fixedOrientation
    }

    override fun requireNameToStartShift(): ConfigValue {
        return BooleanConfigValue(this, "requireNameToStartShift", store)
    }

    /**
     * Like the other fileUserTextMessageAlias methods, this shares the single
     * "fileUserTextMessage" key.
     */
    override fun fileUserTextMessageAlias(): ConfigValue {
        return fileUserTextMessage()
    }

    override fun audioEmergencyIncoming(): ConfigValue {
        return BooleanConfigValue(this, "audioEmergencyIncoming", store)
    }

    override fun profileImagesEnabled(): ConfigValue {
        return BooleanConfigValue(this, "profileImagesEnabled", store)
    }

    override fun speexFramesPerPacket(): ConfigValue {
        return IntSetting(
            this,
            "speexFramesPerPacket",
            store)
    }

    override fun enableOverlays(): ConfigValue {
        return BooleanConfigValue(this, "enableOverlays", store)
    }

    override fun incomingChatMessageAlias2(): ConfigValue {
        return incomingChatMessage()
    }

    override fun vibrateCTS(): ConfigValue {
        return BooleanConfigValue(this, "vibrateCTS", store)
    }

    override fun audioCTS(): ConfigValue {
        return BooleanConfigValue(this, "audioCTS", store)
    }

    override fun foregroundOnPtt(): ConfigValue {
        return BooleanConfigValue(this, "foregroundOnPtt", store)
    }

    override fun incomingAlertMessageAlias(): ConfigValue {
        return incomingAlertMessage()
    }

    override fun offlineUserAlerts(): ConfigValue {
        return IntSetting(
            this,
            "offlineUserAlerts",
            store)
    }

    override fun fileUserTextMessageAlias2(): ConfigValue {
        return fileUserTextMessage()
    }

    override fun activateIncoming(): ConfigValue {
        return StringPreference(this, "activateIncoming", store)
    }

    override fun incomingAlertMessageAlias2(): ConfigValue {
        return incomingAlertMessage()
    }

    override fun playbackAmplifierGain(): ConfigValue {
        // Another capitalised key. HideOnInactivity, MaxAlertRepeats, RecordAmplifierGain,
        // AsynchronousEnabled, StatusLockdown, PresetupEnabled and BufferThreshold are capitalised
        // too. Renaming any of them leaves existing stored entries unread.
        return IntSetting(
            this,
            "PlaybackAmplifierGain",
            store)
    }

    override fun offlineLocations(): ConfigValue {
        return IntSetting(
            this,
            "offlineLocations",
            store)
    }

    override fun hideOnInactivity(): ConfigValue {
        return IntSetting(
            this,
            "HideOnInactivity",
            store)
    }

    override fun snkaIntervalWiFi(): ConfigValue {
        return IntSetting(
            this,
            "snkaIntervalWiFi",
            store)
    }

    override fun disableContactMute(): ConfigValue {
        return BooleanConfigValue(this, "disableContactMute", store)
    }

    override fun clientListeningPort(): ConfigValue {
        return IntSetting(this, "clientListeningPort", store)
    }

    override fun geotrackingMinBatteryLevel(): ConfigValue {
        return IntSetting(
            this,
            "geotrackingMinBatteryLevel",
            store)
    }

    override fun showOnIncomingDisplayOn(): ConfigValue {
        return BooleanConfigValue(this, "showOnIncomingDisplayOn", store)
    }

    override fun audioConnectionLost(): ConfigValue {
        return BooleanConfigValue(this, "audioConnectionLost", store)
    }

    override fun fileConnectionLost(): ConfigValue {
        return StringPreference(this, "fileConnectionLost", store)
    }

    override fun emergencyButtonHardwarePressDuration(): ConfigValue {
        return IntSetting(
            this,
            "emergencyButtonHardwarePressDuration",
            store)
    }

    override fun allowMessagesPlaybackDuringPhoneCall(): ConfigValue {
        return BooleanConfigValue(
            this,
            "allowMessagesPlaybackDuringPhoneCall",
            store)
    }

    override fun allowImageMessage(): ConfigValue {
        return ConfigItemWithDefault(this, "allowImageMessage", store)
    }

    override fun voxEnabled(): ConfigValue {
        return BooleanConfigValue(this, "voxEnabled", store)
    }

    override fun expandedNotification(): ConfigValue {
        return ConfigItemWithDefault(this, "expandedNotification", store)
    }

    override fun incomingChatMessageAlias3(): ConfigValue {
        return incomingChatMessage()
    }

    override fun audioPttUpOffline(): ConfigValue {
        return BooleanConfigValue(this, "audioPttUpOffline", store)
    }

    override fun fileUserTextMessageAlias3(): ConfigValue {
        return fileUserTextMessage()
    }

    override fun amrBitrate(): ConfigValue {
        return IntSetting(this, "amrBitrate", store)
    }

    override fun saveCameraPhotos(): ConfigValue {
        return BooleanConfigValue(this, "saveCameraPhotos", store)
    }

    override fun callAlertRepeatInterval(): ConfigValue {
        return IntSetting(
            this,
            "callAlertRepeatInterval",
            store)
    }

    override fun enableFavorites(): ConfigValue {
        return BooleanConfigValue(this, "enableFavorites", store)
    }

    override fun emergencyButtonRequireConfirmation(): ConfigValue {
        return BooleanConfigValue(
            this,
            "emergencyButtonRequireConfirmation",
            store)
    }

    override fun onDemandAudioMode(): ConfigValue {
        return BooleanConfigValue(this, "onDemandAudioMode", store)
    }

    override fun fileEmergencyOutgoingCountdownEnd(): ConfigValue {
        return StringSetting(
            this,
            "fileEmergencyOutgoingCountdownEnd",
            store)
    }

    override fun restrictContactRequests(): ConfigValue {
        return NegatedConfigValue(ConfigItemWithDefault(this, "restrictContactRequests", store))
    }

    override fun fileIncoming(): ConfigValue {
        return StringPreference(this, "fileIncoming", store)
    }

    override fun audioDefaultContactSelected(): ConfigValue {
        return BooleanConfigValue(
            this,
            "audioDefaultContactSelected",
            store)
    }

    override fun serverHistory(): ConfigValue {
        return BooleanConfigValue(this, "serverHistory", store)
    }

    override fun pttKey(): ConfigValue {
        return IntSetting(this, "pttKey", store)
    }

    override fun rlkaIntervalWiFi(): ConfigValue {
        return IntSetting(
            this,
            "rlkaIntervalWiFi",
            store)
    }

    override fun audioIncomingMessage(): ConfigValue {
        return BooleanConfigValue(
            this,
            "audioIncomingMessage",
            store)
    }

    override fun asynchronousEnabled(): ConfigValue {
        return BooleanConfigValue(
            this,
            "AsynchronousEnabled",
            store)
    }

    override fun fileUserTextMessage(): ConfigValue {
        return StringPreference(this, "fileUserTextMessage", store)
    }

    override fun useSystemCamera(): ConfigValue {
        return BooleanConfigValue(this, "useSystemCamera", store)
    }

    override fun fileDispatchBroadcastAlert(): ConfigValue {
        return StringSetting(
            this,
            "fileDispatchBroadcastAlert",
            store)
    }

    override fun fileError(): ConfigValue {
        return StringPreference(this, "fileError", store)
    }

    override fun passwordsMinLength(): ConfigValue {
        return IntSetting(
            this,
            "passwordsMinLength",
            store)
    }

    override fun fileDefaultContactSelected(): ConfigValue {
        return StringPreference(
            this,
            "fileDefaultContactSelected",
            store)
    }

    override fun offlineChannelTexts(): ConfigValue {
        return IntSetting(
            this,
            "offlineChannelTexts",
            store)
    }

    override fun voiceVolume(): ConfigValue {
        return IntSetting(this, "voiceVolume", store)
    }

    override fun restrictAddChannels(): ConfigValue {
        return NegatedConfigValue(ConfigItemWithDefault(this, "restrictAddChannels", store))
    }

    override fun useOnlyTcp(): ConfigValue {
        return BooleanConfigValue(this, "useOnlyTcp", store)
    }

    override fun audioError(): ConfigValue {
        return BooleanConfigValue(this, "audioError", store)
    }

    override fun autostart(): ConfigValue {
        return BooleanConfigValue(this, "autostart", store)
    }

    override fun geotrackingKeepAliveOnly(): ConfigValue {
        return BooleanConfigValue(
            this,
            "geotrackingKeepAliveOnly",
            store)
    }

    override fun incomingChatMessage(): ConfigValue {
        return BooleanConfigValue(
            this,
            "incomingChatMessage",
            store)
    }

    override fun sortChannelsByStatus(): ConfigValue {
        return BooleanConfigValue(
            this,
            "sortChannelsByStatus",
            store)
    }

    override fun speexBitrate(): ConfigValue {
        return IntSetting(this, "speexBitrate", store)
    }

    override fun offlineChannelImages(): ConfigValue {
        return IntSetting(
            this,
            "offlineChannelImages",
            store)
    }

    override fun audioLevelMeters(): ConfigValue {
        return ConfigItemWithDefault(this, "audioLevelMeters", store)
    }

    override fun notifyAboutUnansweredMessages(): ConfigValue {
        return BooleanConfigValue(
            this,
            "notifyAboutUnansweredMessages",
            store)
    }

    override fun enableTls(): ConfigValue {
        return BooleanConfigValue(this, "enableTls", store)
    }

    override fun audioPttUp(): ConfigValue {
        return BooleanConfigValue(this, "audioPttUp", store)
    }

    override fun disableLockScreen(): ConfigValue {
        return ConfigItemWithDefault(this, "disableLockScreen", store)
    }

    override fun fileEmergencyOutgoingCountdownMiddle(): ConfigValue {
        return StringSetting(
            this,
            "fileEmergencyOutgoingCountdownMiddle",
            store)
    }

    override fun incomingChatMessageVibrateChoice(): ConfigValue {
        // Pairs the strings "always" and "never" with a fresh incomingChatMessageVibrate wrapper,
        // so this choice is backed by the "incomingChatMessageVibrate" key.
        return BooleanChoiceSetting(
            "always",
            "never",
            incomingChatMessageVibrate())
    }

    override fun fontBoost(): ConfigValue {
        return this.fontBoost
    }

    override fun gcmVersion(): ConfigValue {
        return StringPreference(this, "gcmVersion", store)
    }

    override fun restrictAddContacts(): ConfigValue {
        return NegatedConfigValue(ConfigItemWithDefault(this, "restrictAddContacts", store))
    }

    override fun maxAlertRepeats(): ConfigValue {
        return IntSetting(
            this,
            "MaxAlertRepeats",
            store)
    }

    override fun fileUserTextMessageAlias4(): ConfigValue {
        return fileUserTextMessage()
    }

    override fun alertsVolume(): ConfigValue {
        return IntSetting(this, "alertsVolume", store)
    }

    override fun channelUsersImages(): ConfigValue {
        return ConfigItemWithDefault(this, "channelUsersImages", store)
    }

    override fun useOnlyTcpWiFi(): ConfigValue {
        return BooleanConfigValue(this, "useOnlyTcpWiFi", store)
    }

    override fun rlkaInterval(): ConfigValue {
        return IntSetting(this, "rlkaInterval", store)
    }

    override fun speexSampleRate(): ConfigValue {
        return IntSetting(
            this,
            "speexSampleRate",
            store)
    }

    override fun filePttUpOffline(): ConfigValue {
        return StringPreference(this, "filePttUpOffline", store)
    }

    override fun enablePush(): ConfigValue {
        return BooleanConfigValue(this, "enablePush", store)
    }

    override fun filePttUp(): ConfigValue {
        return StringPreference(this, "filePttUp", store)
    }

    override fun geotrackingRequirePower(): ConfigValue {
        return BooleanConfigValue(
            this,
            "geotrackingRequirePower",
            store)
    }

    override fun geotrackingReduceAccuracy(): ConfigValue {
        return BooleanConfigValue(
            this,
            "geotrackingReduceAccuracy",
            store)
    }

    override fun notificationIncoming(): ConfigValue {
        return BooleanConfigValue(
            this,
            "notificationIncoming",
            store)
    }

    override fun opusFramesPerPacket(): ConfigValue {
        return IntSetting(
            this,
            "opusFramesPerPacket",
            store)
    }

    override fun vibrateIncoming(): ConfigValue {
        return BooleanConfigValue(this, "vibrateIncoming", store)
    }

    override fun fileCallAlert(): ConfigValue {
        return StringPreference(this, "fileCallAlert", store)
    }

    override fun enableIPQoS(): ConfigValue {
        return BooleanConfigValue(this, "enableIPQoS", store)
    }

    override fun historyAutoAdvance(): ConfigValue {
        return BooleanConfigValue(
            this,
            "historyAutoAdvance",
            store)
    }

    override fun adHocConversations(): ConfigValue {
        return BooleanConfigValue(
            this,
            "adHocConversations",
            store)
    }

    override fun fileEmergencyIncoming(): ConfigValue {
        return StringSetting(
            this,
            "fileEmergencyIncoming",
            store)
    }

    override fun autoConnectChannels(): ConfigValue {
        return BooleanConfigValue(
            this,
            "autoConnectChannels",
            store)
    }

    override fun offlineUserImages(): ConfigValue {
        return IntSetting(
            this,
            "offlineUserImages",
            store)
    }

    override fun incomingChatMessageAlias5(): ConfigValue {
        return incomingChatMessage()
    }

    override fun forceComplexPasswords(): ConfigValue {
        return BooleanConfigValue(
            this,
            "forceComplexPasswords",
            store)
    }

    override fun incomingChatMessageAlias6(): ConfigValue {
        return incomingChatMessage()
    }

    override fun setVoiceVolume(): ConfigValue {
        return BooleanConfigValue(this, "setVoiceVolume", store)
    }

    override fun emergencyButtonChannelName(): ConfigValue {
        return StringPreference(
            this,
            "emergencyButtonChannelName",
            store)
    }

    override fun audioIncomingOver(): ConfigValue {
        return BooleanConfigValue(this, "audioIncomingOver", store)
    }

    override fun recordAmplifierGain(): ConfigValue {
        return IntSetting(
            this,
            "RecordAmplifierGain",
            store)
    }

    override fun disableAnalytics(): ConfigValue {
        return BooleanConfigValue(this, "disableAnalytics", store)
    }

    override fun audioEmergencyOutgoingCountdown(): ConfigValue {
        return BooleanConfigValue(
            this,
            "audioEmergencyOutgoingCountdown",
            store)
    }

    override fun geotrackingReportInterval(): ConfigValue {
        return IntSetting(
            this,
            "geotrackingReportInterval",
            store)
    }

    override fun debugLevel(): ConfigValue {
        return IntSetting(this, "debugLevel", store)
    }

    override fun incomingChatMessageVibrate(): ConfigValue {
        return BooleanConfigValue(
            this,
            "incomingChatMessageVibrate",
            store)
    }

    override fun systemNotifications(): ConfigValue {
        return StringPreference(
            this,
            "systemNotifications",
            store)
    }

    override fun sharedDeviceRequiresPhoto(): ConfigValue {
        return ConfigItemWithDefault(
            this,
            "sharedDeviceRequiresPhoto",
            store)
    }

    override fun recordingAutomaticGainEnabled(): ConfigValue {
        return BooleanConfigValue(
            this,
            "recordingAutomaticGainEnabled",
            store)
    }

    override fun allowCallAlertMessage(): ConfigValue {
        return ConfigItemWithDefault(
            this,
            "allowCallAlertMessage",
            store)
    }

    override fun fileUserTextMessageAlias5(): ConfigValue {
        return fileUserTextMessage()
    }

    override fun fileIncomingOver(): ConfigValue {
        return StringPreference(this, "fileIncomingOver", store)
    }

    override fun ainaPttSpp(): ConfigValue {
        return BooleanConfigValue(this, "ainaPttSpp", store)
    }

    override fun audioConnectionRestored(): ConfigValue {
        return BooleanConfigValue(
            this,
            "audioConnectionRestored",
            store)
    }

    override fun statusLockdown(): ConfigValue {
        return BooleanConfigValue(this, "StatusLockdown", store)
    }

    override fun enableSharedDeviceAccounts(): ConfigValue {
        return BooleanConfigValue(
            this,
            "enableSharedDeviceAccounts",
            store)
    }

    override fun fileEmergencyOutgoingCountdownStart(): ConfigValue {
        return StringSetting(
            this,
            "fileEmergencyOutgoingCountdownStart",
            store)
    }

    override fun lightTheme(): ConfigValue {
        return this.lightTheme
    }

    override fun showOnIncoming(): ConfigValue {
        return BooleanConfigValue(this, "showOnIncoming", store)
    }

    override fun userWantsWearable(): ConfigValue {
        return StringPreference(this, "userWantsWearable", store)
    }

    override fun presetupEnabled(): ConfigValue {
        return BooleanConfigValue(this, "PresetupEnabled", store)
    }

    // The advanced settings screen's names for the call setup, connection and TLS settings, as
    // live values (a value the server sets is locked there).
    fun callPresetup(): ObservableValue<Boolean> = ConfigObservableValue(presetupEnabled())

    /**
     * Wraps a fresh asynchronousEnabled wrapper, whose stored key is "AsynchronousEnabled".
     */
    fun asyncCallSetup(): ObservableValue<Boolean> = ConfigObservableValue(asynchronousEnabled())

    /**
     * Reads "useOnlyTcp"; the Wi-Fi variant below reads the separate "useOnlyTcpWiFi" key.
     */
    fun tcpOnlyMobile(): ObservableValue<Boolean> = ConfigObservableValue(useOnlyTcp())

    fun tcpOnlyWifi(): ObservableValue<Boolean> = ConfigObservableValue(useOnlyTcpWiFi())

    /** The keep-alive interval on mobile networks, in seconds (LicenseInfo.getKeepAliveMobile). */
    fun keepAliveMobile(): ObservableValue<Int> = ConfigObservableValue(snkaInterval())

    /** The keep-alive interval on Wi-Fi, in seconds (LicenseInfo.getKeepAliveWifi). */
    fun keepAliveWifi(): ObservableValue<Int> = ConfigObservableValue(snkaIntervalWiFi())

    /**
     * Wraps "enableTls", the same key enableTls() returns.
     */
    fun useTls(): ObservableValue<Boolean> = ConfigObservableValue(enableTls())

    // The talk screen's actions menu rebuilds when either changes: live location (geotracking)
    // and sending a location (its SEND_LOCATION action).
    fun getLiveSetting(): ObservableValue<Boolean> = ConfigObservableValue(geotracking())

    fun getLocationSetting(): ObservableValue<Boolean> = ConfigObservableValue(enableSendLocation())

    override fun passwordsNumber(): ConfigValue {
        return BooleanConfigValue(this, "passwordsNumber", store)
    }

    override fun geotracking(): ConfigValue {
        return BooleanConfigValue(this, "geotracking", store)
    }

    override fun opusBitrate(): ConfigValue {
        return IntSetting(this, "opusBitrate", store)
    }

    override fun playbackAutomaticGainEnabled(): ConfigValue {
        return BooleanConfigValue(
            this,
            "playbackAutomaticGainEnabled",
            store)
    }

    override fun userWantsBluetooth(): ConfigValue {
        return BooleanConfigValue(this, "userWantsBluetooth", store)
    }

    override fun backgroundRemoteControl(): ConfigValue {
        return BooleanConfigValue(
            this,
            "backgroundRemoteControl",
            store)
    }

    override fun offlineUserVoices(): ConfigValue {
        return IntSetting(
            this,
            "offlineUserVoices",
            store)
    }

    override fun disablePerUserVolume(): ConfigValue {
        return BooleanConfigValue(
            this,
            "disablePerUserVolume",
            store)
    }

    override fun endShiftOnAppExit(): ConfigValue {
        return BooleanConfigValue(this, "endShiftOnAppExit", store)
    }

    /**
     * Backs keepAliveMobile; the Wi-Fi interval lives under the separate "snkaIntervalWiFi" key.
     */
    override fun snkaInterval(): ConfigValue {
        return IntSetting(this, "snkaInterval", store)
    }

    override fun incomingAlertMessage(): ConfigValue {
        return BooleanConfigValue(
            this,
            "incomingAlertMessage",
            store)
    }

    override fun reselectDefaultContact(): ConfigValue {
        return IntSetting(
            this,
            "reselectDefaultContact",
            store)
    }

    override fun fileCTS(): ConfigValue {
        return StringPreference(this, "fileCTS", store)
    }

    override fun channelAlertRepeatInterval(): ConfigValue {
        return IntSetting(
            this,
            "channelAlertRepeatInterval",
            store)
    }

    override fun fileDispatchCallReceivedAlert(): ConfigValue {
        return StringSetting(
            this,
            "fileDispatchCallReceivedAlert",
            store)
    }

    override fun contactImages(): ConfigValue {
        return ConfigItemWithDefault(this, "contactImages", store)
    }

    override fun passwordsNonAlphaNumeric(): ConfigValue {
        return BooleanConfigValue(
            this,
            "passwordsNonAlphaNumeric",
            store)
    }

    override fun alwaysOn(): ConfigValue {
        return BooleanConfigValue(this, "alwaysOn", store)
    }

    override fun enableNoiseSuppression(): ConfigValue {
        return BooleanConfigValue(
            this,
            "enableNoiseSuppression",
            store)
    }

    override fun fileDispatchCallAcceptedAlert(): ConfigValue {
        return StringSetting(
            this,
            "fileDispatchCallAcceptedAlert",
            store)
    }

    override fun opusSampleRate(): ConfigValue {
        return IntSetting(this, "opusSampleRate", store)
    }

    override fun allowTextMessage(): ConfigValue {
        return ConfigItemWithDefault(this, "allowTextMessage", store)
    }

    override fun bufferThreshold(): ConfigValue {
        return IntSetting(this, "BufferThreshold", store)
    }

    override fun headsetMode(): ConfigValue {
        return IntSetting(this, "headsetMode", store)
    }

    override fun passwordsUpperAndLowerCaseLetters(): ConfigValue {
        return BooleanConfigValue(
            this,
            "passwordsUpperAndLowerCaseLetters",
            store)
    }

    override fun gcmId(): ConfigValue {
        return StringPreference(this, "gcmId", store)
    }

    override fun startOnAudioPush(): ConfigValue {
        return BooleanConfigValue(this, "startOnAudioPush", store)
    }

    override fun offlineUserTexts(): ConfigValue {
        return IntSetting(this, "offlineUserTexts", store)
    }

    override fun groupContactsByPosition(): ConfigValue {
        return BooleanConfigValue(
            this,
            "groupContactsByPosition",
            store)
    }

    override fun incomingChatMessageAlias7(): ConfigValue {
        return incomingChatMessage()
    }

    override fun language(): ConfigValue {
        return StringPreference(this, "language", store)
    }

    override val configText: String
        get() {
            // Serialises the whole local object, including its loginServers array, under lock.
            // Before load, config is null and Kotlin's toString on a null receiver yields the text
            // "null" instead of throwing.
            synchronized(lock) { return config.toString() }
        }

    override val loginServers: Array<ServerAddress>?
        get() {
            synchronized(lock) {
                // Copies servers into a new array under lock, so later edits to the list don't
                // reach callers. The result is null, not an empty array, when the list is empty.
                if (!servers.empty()) {
                    val n = servers.size
                    return Array(n) { formId -> servers[formId] as ServerAddress }
                }
                return null
            }
        }

    /**
     * Any non-null name gets a StringPreference, whatever type is stored under it; a null name
     * yields null.
     */
    override fun settingNamed(s: String?): ConfigValue? {
        return if (s == null) {
            null
        } else {
            StringPreference(this, s, store)
        }
    }

    /**
     * LOCAL scope ignores server values. Once config is loaded, optString swaps the null default
     * for "", so a missing entry reads as "" rather than null. Before load this call throws.
     */
    override fun getBackupLoginServer(): String? {
        return getString(
            "backupLoginServer",
            null,
            SettingScope.LOCAL)
    }

    override fun setBackupLoginServer(value: String?) {
        // Both null and "" remove the entry, so a later read gets "" again. Any other text goes
        // through setString and its change check.
        if (value == null || value.isEmpty()) {
            remove("backupLoginServer")
        } else {
            setString("backupLoginServer", value)
        }
    }

    /**
     * Must run before anything that touches config. The listener is set first so that commitChange
     * can reach it. config is stored before updateLoginServers, which writes the "loginServers"
     * key into it. If the list loaded from config differs from the current one, commitChange(null)
     * tells the registry but notifies no observers.
     */
    fun load(config: JSONObject, listener: ConfigObserverRegistry) {
        this.listener = listener
        synchronized(lock) { this.config = config }

        lightTheme.attach(this)
        fontBoost.attach(this)
        fixedOrientation.attach(this)
        // For example, with no "loginServers" key and an empty servers list, updateLoginServers
        // returns false and nothing is committed. An unchanged non-empty list also returns false.
        if (updateLoginServers((config.optJSONArray("loginServers"))))
            commitChange(null)
    }

    /** The login servers (SettingsStore's list); an empty array when there are none. */
    override fun getItems(): Array<ServerAddress> = loginServers ?: emptyArray()

    /**
     * Keeps the given order and notifies no observers; see setLoginServers.
     */
    override fun setItems(addresses: Array<ServerAddress>) = setLoginServers(addresses)

    /** The backup login server (SettingsStore's name); "" when none is set. */
    override fun getName(): String = getBackupLoginServer() ?: ""

    /**
     * An empty name removes the backupLoginServer entry, which matches the "" that getName returns
     * for a missing one.
     */
    override fun setName(name: String) = setBackupLoginServer(name)

    override fun delete(settingName: String) {
        remove(settingName)
    }

    /**
     * The default comes from the store, cast to String?. A store value of another type makes the
     * cast throw ClassCastException. Scope LOCAL means server values are never consulted here.
     */
    override fun getString(name: String): String? =
        getString(name, store.getValue(name)?.getValue() as String?, SettingScope.LOCAL)

    /**
     * A missing store value falls back to false. With config loaded, the result is the local entry
     * if optBoolean can read it, otherwise that default.
     */
    override fun getBoolean(name: String): Boolean =
        getBoolean(name, store.getValue(name)?.getValue() as Boolean? ?: false, SettingScope.LOCAL)

    /**
     * Same as getBoolean with 0L as the fallback; the cast requires the store value to be a Long.
     */
    override fun getLong(name: String): Long =
        getLong(name, store.getValue(name)?.getValue() as Long? ?: 0L, SettingScope.LOCAL)

    /**
     * Same as getBoolean with 0 as the fallback; the cast requires the store value to be an Int.
     */
    override fun getInt(name: String): Int =
        getInt(name, store.getValue(name)?.getValue() as Int? ?: 0, SettingScope.LOCAL)

    /**
     * Unlike the other one-argument getters, the default is null rather than a store value. The
     * result is null when the name is absent locally or holds something that is not an array.
     */
    override fun getJsonArray(name: String): JSONArray? = getJsonArray(name, null, SettingScope.LOCAL)

    /**
     * Checks only the local object; server values are covered by hasValue.
     */
    override fun hasEntry(name: String): Boolean {
        return isSet(name)
    }

    /**
     * Server side only. The result is false when no server values have arrived, when
     * MediaUtils.isEmpty(name) holds, or when the key is absent. It never throws before load.
     */
    override fun hasValue(name: String): Boolean {
        return (serverValues?.let {
            !MediaUtils.isEmpty(name) && it.has(name)
        } ?: false)
    }

    /**
     * Throws Exception("Empty config") before load rather than returning false.
     */
    override fun isSet(name: String): Boolean {
        return (synchronized(lock) {
            (config ?: throw Exception("Empty config")).has(name)
        })
    }

    override fun remove(name: String) {
        // JSONObject.remove returns the removed value, so a name that was never set leaves the
        // listener and observers untouched. Notification runs after lock is released.
        val oldValue = synchronized(lock) {
            val config = config ?: throw Exception("Empty config")
            config.remove(name)
        }
        if (oldValue != null) {
            listener?.removeObserver(this)
            notifyObservers(name)
        }
    }

    /**
     * The update* methods add nothing over the set* methods: the change checks and notifications
     * are the same.
     */
    override fun updateString(name: String, value: String?) {
        setString(name, value)
    }

    override fun updateBoolean(name: String, value: Boolean) {
        setBoolean(name, value)
    }

    override fun updateLong(name: String, value: Long) {
        setLong(name, value)
    }

    override fun updateJsonArray(name: String, value: JSONArray?) {
        setJsonArray(name, value)
    }

    override fun updateInt(name: String, value: Int) {
        setInt(name, value)
    }

    override fun setString(name: String, value: String?) {
        // synchronized is inline, so a bare return inside it leaves setString itself, releasing
        // lock and skipping commitChange. A write happens when the entry is missing or compareText
        // finds a difference from the stored text, the store default, or "" when there is neither.
        // For example, with no entry, a store default of "en" and a value of "en", changed is
        // false but the key is absent. So "en" is written and commitChange(null) runs; a second
        // identical call returns early.
        val changedName = synchronized(lock) {
            val config = config ?: throw Exception("Empty config")
            val default = store.getValue(name)?.getValue() as String? ?: ""
            val old = config.optString(name, default)
            val changed = StringUtils.compareText(old, value) != 0
            if (config.has(name) && !changed) return
            try {
                // org.json treats a null value as removing the mapping, so setString(name, null)
                // drops the entry instead of storing null.
                config.put(name, value)
            } catch (e: JSONException) {
                // A put that throws JSONException leaves config unchanged and returns without
                // telling the registry or the observers.
                return
            }
            if (changed) name else null
        }
        // Runs outside lock. Observers of name hear about the write only when the value actually
        // changed.
        commitChange(changedName)
    }

    override fun setBoolean(name: String, value: Boolean) {
        // Uses the same scheme as setString, with false as the fallback default. For example, if
        // "autostart" is absent, the store default is true and the value is false, the entry is
        // written and its observers are notified. If "autostart" is present as false and the value
        // is false, the call returns before writing.
        val changedName = synchronized(lock) {
            val config = config ?: throw Exception("Empty config")
            val default = store.getValue(name)?.getValue() as Boolean? ?: false
            val oldValue = config.optBoolean(name, default)
            val changed = oldValue != value
            if (config.has(name) && !changed) return
            try {
                config.put(name, value)
            } catch (e: JSONException) {
                return
            }
            if (changed) name else null
        }
        commitChange(changedName)
    }

    override fun setInt(name: String, value: Int) {
        // Same as setBoolean with 0 as the fallback. An entry that optInt cannot read as a number
        // compares as the default.
        val changedName = synchronized(lock) {
            val config = config ?: throw Exception("Empty config")
            val default = store.getValue(name)?.getValue() as Int? ?: 0
            val oldValue = config.optInt(name, default)
            val changed = oldValue != value
            if (config.has(name) && !changed) return
            try {
                config.put(name, value)
            } catch (e: JSONException) {
                return
            }
            if (changed) name else null
        }
        commitChange(changedName)
    }

    override fun setLong(name: String, value: Long) {
        // Same as setInt, using optLong and 0L as the fallback.
        val changedName = synchronized(lock) {
            val config = config ?: throw Exception("Empty config")
            val default = store.getValue(name)?.getValue() as Long? ?: 0L
            val oldValue = config.optLong(name, default)
            val changed = oldValue != value
            if (config.has(name) && !changed) return
            try {
                config.put(name, value)
            } catch (e: JSONException) {
                return
            }
            if (changed) name else null
        }
        commitChange(changedName)
    }

    override fun setJsonArray(name: String, value: JSONArray?) {
        // No comparison is made. Every put that doesn't throw tells the registry and notifies
        // name's observers, even when the array is unchanged. A null array removes the entry, as
        // org.json's put does for null.
        synchronized(lock) {
            val config = config ?: throw Exception("Empty config")

            try {
                config.put(name, value)
            } catch (e: JSONException) {
                return
            }

        }
        listener?.removeObserver(this)
        notifyObservers(name)
    }

    override fun getString(name: String, default: String?, source: SettingScope): String? {
        // Scope decides the lookup. SERVER or ANY first returns a server value when serverValues
        // has the name. LOCAL or ANY then answers from config, using "" for a null default, so
        // with config loaded those scopes never reach the final default. For example, SERVER scope
        // with the name absent from the server values returns default, possibly null. ANY scope
        // with the name missing everywhere and a null default returns "".
        if (source == SettingScope.ANY || source == SettingScope.SERVER) {
            // The reference is read once, so a concurrent updateServerValues cannot swap the
            // object between has and optString.
            val values = serverValues
            if (values != null && values.has(name))
                return values.optString(name, default ?: "")
        }

        if (source == SettingScope.ANY || source == SettingScope.LOCAL) {
            synchronized(lock) {
                val config = config ?: throw Exception("Empty config")
                return config.optString(name, default ?: "")
            }
        }

        // Reached when neither branch returned, such as SERVER scope without a server value for
        // the name.
        return default
    }

    /**
     * Same lookup as the three-argument getString. An entry that optBoolean cannot read as a
     * boolean yields default, on either side.
     */
    override fun getBoolean(name: String, default: Boolean, source: SettingScope): Boolean {
        if (source == SettingScope.ANY || source == SettingScope.SERVER) {
            val values = serverValues
            if (values != null && values.has(name))
                return values.optBoolean(name, default)
        }

        if (source == SettingScope.ANY || source == SettingScope.LOCAL) {
            synchronized(lock) {
                val config = config ?: throw Exception("Empty config")
                return config.optBoolean(name, default)
            }
        }

        return default
    }

    /**
     * Same lookup as getBoolean; an entry optInt cannot convert yields default.
     */
    override fun getInt(name: String, default: Int, source: SettingScope): Int {
        if (source == SettingScope.ANY || source == SettingScope.SERVER) {
            val values = serverValues
            if (values != null && values.has(name))
                return values.optInt(name, default)
        }

        if (source == SettingScope.ANY || source == SettingScope.LOCAL) {
            synchronized(lock) {
                val config = config ?: throw Exception("Empty config")
                return config.optInt(name, default)
            }
        }

        return default
    }

    /**
     * Same lookup as getBoolean, using optLong.
     */
    override fun getLong(name: String, default: Long, source: SettingScope): Long {
        if (source == SettingScope.ANY || source == SettingScope.SERVER) {
            val values = serverValues
            if (values != null && values.has(name))
                return values.optLong(name, default)
        }

        if (source == SettingScope.ANY || source == SettingScope.LOCAL) {
            synchronized(lock) {
                val config = config ?: throw Exception("Empty config")
                return config.optLong(name, default)
            }
        }

        return default
    }

    override fun getJsonArray(
        name: String,
        default: JSONArray?,
        source: SettingScope
    ): JSONArray? {
        // Differs from the scalar getters in two ways. The local branch checks has(name), so a
        // missing entry falls through to default. A present entry that is not an array returns
        // null from optJSONArray rather than default, on either side.
        if (source == SettingScope.ANY || source == SettingScope.SERVER) {
            val values = serverValues
            if (values != null && values.has(name)) return values.optJSONArray(name)
        }

        if (source == SettingScope.ANY || source == SettingScope.LOCAL) {
            synchronized(lock) {
                val config = config ?: throw Exception("Empty config")
                if (config.has(name)) return config.optJSONArray(name)
            }
        }

        return default
    }

    override val storage: ConfigStorage
        get() = this

    /**
     * Removes every pair in entry.name's list that SettingFilter(entry) matches; it does nothing
     * when that name has no list. Lists emptied this way stay in the map.
     */
    override fun register(entry: ConfigValue) {
        synchronized(observers) {
            val list = observers[entry.name] ?: return
            list.removeAll(SettingFilter(entry))
        }
    }

    /**
     * Removes only the pairs in entry.name's list that SettingObserverFilter(entry, observer)
     * matches.
     */
    override fun removeObserver(entry: ConfigValue, observer: ConfigObserver) {
        synchronized(observers) {
            val list = observers[entry.name] ?: return
            list.removeAll(SettingObserverFilter(entry, observer))
        }
    }

    /**
     * There is no duplicate check: adding the same pair twice makes onChanged run twice per
     * change. Lists are created on first use and keyed by entry.name, so wrappers sharing a key
     * share one list.
     */
    override fun addObserver(entry: ConfigValue, observer: ConfigObserver) {
        synchronized(observers) {
            val list = observers.getOrPut(entry.name) { ArrayList() }
            list.add(Pair(entry, observer))
        }
    }

    /**
     * Swaps in the new server values (null clears them), tells the registry, then examines only
     * names that have observers. For example, going from {"geotracking":true} to
     * {"geotracking":true} is skipped. Going to {"geotracking":false} or to {} notifies that
     * name's observers.
     */
    override fun updateServerValues(value: JSONObject?) {
        val oldValues = serverValues
        serverValues = value
        listener?.addObserver(this)
        synchronized(observers) {
            for (key in observers.keys) {
                val hasOld = oldValues?.has(key)
                val hasNew = value?.has(key)
                // When presence matches on both sides, the values returned by opt are compared
                // with equals, and opt gives null for a missing key. Only an unequal pair falls
                // through to the notification.
                if (hasOld == hasNew) {
                    val oldValue = oldValues?.opt(key)
                    val newValue = value?.opt(key)
                    if (oldValue == newValue) continue
                }
                notifyList(observers[key])
            }
        }
    }

    /**
     * Callers hold lock. Each ServerAddress becomes its describe(true) string, and other entries
     * are skipped. An empty list gives null, which put turns into removal of the "loginServers"
     * key.
     */
    private fun loginServersToJson(): JSONArray? {
        if (servers.empty()) return null
        val result = JSONArray()
        var n = servers.size
        for (next in (0 until n).map { servers[it] as? ServerAddress }) {
            if (next != null) result.put(next.describe(true))
        }
        return result
    }

    /**
     * A null name notifies every list; otherwise only that name's list is notified, and nothing
     * happens when nobody observes it.
     */
    private fun notifyObservers(name: String?) {
        synchronized(observers) {
            if (name == null) {
                for (list in observers.values) {
                    notifyList(list)
                }
            } else {
                notifyList(observers[name])
            }
        }
    }

    /**
     * The registry is told on every commit, but observers only when a name is given. So
     * commitChange(null) notifies no observers, unlike notifyObservers(null).
     */
    private fun commitChange(changedSetting: String?) {
        listener?.removeObserver(this)
        if (changedSetting != null) notifyObservers(changedSetting)
    }

    /**
     * Replaces the whole list. A null or empty array also removes "loginServers" from config. No
     * change check is made, so the registry is told on every call while observers are not. Before
     * load, config is null and only servers changes.
     */
    override fun setLoginServers(value: Array<ServerAddress>?) {
        synchronized(lock) {
            servers.reset()
            if (value != null) {
                value.forEach(servers::add)
            }
            try {
                config?.put("loginServers", loginServersToJson())
            } catch (e: JSONException) {
            }
        }
        commitChange(null)
    }

    /**
     * Calls observers in registration order. Callers hold the observers monitor, so other threads
     * adding or removing observers wait until every callback returns.
     */
    private fun notifyList(list: MutableList<Pair<ConfigValue, ConfigObserver>>?) {
        if (list == null) return
        list.forEach { it.second.onChanged() }
    }

    /**
     * Parses each "loginServers" entry into a ServerAddress, keeps those with a host, and compares
     * the result with the current list. It returns true only when servers and config's copy were
     * changed.
     */
    private fun updateLoginServers(servers: JSONArray?): Boolean {
        // Stays null unless at least one entry has a host, so an array holding only host-less
        // entries is treated like a missing one.
        var newEndpoints: ItemList? = null
        if (servers != null) {
            val len = servers.length()
            for (i in 0 until len) {
                val next = ServerAddress(servers.optString(i))
                if (next.hasHost()) {
                    if (newEndpoints == null)
                        newEndpoints = ObjectList(next)
                    else
                        newEndpoints.add(next)
                }
            }
        }
        val comparer = ServerAddress.getDefaultComparator()
        if (newEndpoints != null)
            Logger.logInfo("(SETTINGS) Loaded ${newEndpoints.size} alternate login servers")
        synchronized(lock) {
            // Both lists are sorted with the same comparator, so they are in the same order when
            // sameEndpoints compares them. The field is sorted in place even when nothing else
            // changes.
            BufferPool.sort(comparer, this.servers)
            return if (newEndpoints == null) {
                // With no usable entries, the current list and the stored key are cleared. For
                // example, two servers held with a null array gives cleared and true; an empty
                // list gives false with config untouched.
                val needsChange = !this.servers.empty()
                if (needsChange) {
                    this.servers.reset()
                    config?.remove("loginServers")
                }
                needsChange
            } else {
                BufferPool.sort(comparer, newEndpoints)
                // The new endpoints are copied into servers with addAllFrom and written to config
                // only when sameEndpoints reports a difference.
                val needsChange = !ServerAddress.sameEndpoints(newEndpoints, this.servers)
                if (needsChange) {
                    this.servers.addAllFrom(newEndpoints)
                    try {
                        config?.put("loginServers", loginServersToJson())
                    } catch (e: JSONException) {
                    }
                }
                needsChange
            }
        }
    }
}
