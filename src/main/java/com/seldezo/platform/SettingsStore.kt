/*
 * Supplies a fixed table of default settings, keyed by name, to whatever reads a SettingsSource.
 * The table lives in the companion object, so it is built once when the class is first initialized
 * and shared by every SettingsStore instance; getKeys and getValue only read it. Each entry wraps
 * its default in either a ValueHolder or a DefaultValueHolder, and the wrapped values are
 * Booleans, Strings, Ints, nulls or a JSONArray. Callers list names with getKeys and then fetch
 * each holder with getValue, which yields null for a name that is not in the table.
 */
package com.seldezo.platform

import app.history.Speed
import com.seldezo.client.core.DefaultValueHolder
import com.seldezo.client.core.SettingsSource
import com.seldezo.client.core.ValueHolder
import org.json.JSONArray

/**
 * Holds no per-instance state, so any number of instances all answer from the same companion map.
 */
class SettingsStore : SettingsSource {

    /**
     * Copies the names into a fresh HashSet on each call, so a caller may change the returned set
     * without touching the shared table; the set has no defined order, so iteration can differ
     * from the order in which entries are added below.
     */
    override fun getKeys(): Iterable<String> {
        val result = HashSet<String>()
        result.addAll(options.keys)
        return result
    }

    /**
     * Looks the name up exactly as given, so case must match the entries, as in "PresetupEnabled"
     * or "StatusLockdown". A missing name returns null, which differs from names such as "did"
     * whose holder exists but wraps null. The cast relies on every value in the table being a
     * ValueHolder; a value of another type would make it throw ClassCastException.
     */
    override fun getValue(key: String): ValueHolder? {
        return options[key] as ValueHolder?
    }

    companion object {

        /**
         * Typed as Any rather than ValueHolder, so the compiler does not check what goes in. Each
         * entry is added through plusAssign with a Pair, which is a put, so a name added twice
         * keeps only the later value. Nothing in the shown code changes the map after this apply
         * block runs.
         */
        private val options = HashMap<String, Any>().apply {
            // The first group holds Boolean switches. The wrapper class is chosen per key, so
            // moving a key between ValueHolder and DefaultValueHolder changes which class its
            // reader gets back, even when the default stays the same.
            this += "enableNoiseSuppression" to ValueHolder(false)
            this += "playbackAutomaticGainEnabled" to ValueHolder(false)
            this += "recordingAutomaticGainEnabled" to ValueHolder(false)
            this += "PresetupEnabled" to ValueHolder(true)
            this += "AsynchronousEnabled" to ValueHolder(true)
            this += "autoBusy" to ValueHolder(true)
            this += "autoAvailable" to ValueHolder(true)
            this += "useOnlyTcpWiFi" to ValueHolder(false)
            this += "useOnlyTcp" to ValueHolder(false)
            this += "alwaysOn" to ValueHolder(true)
            this += "enableTls" to ValueHolder(true)
            this += "notificationIncoming" to ValueHolder(false)
            // systemNotifications holds a String inside a block of Booleans, so a reader of this
            // key has to expect a String rather than a Boolean.
            this += "systemNotifications" to ValueHolder("")
            this += "audioCTS" to ValueHolder(true)
            this += "audioPttUp" to ValueHolder(false)
            this += "audioPttUpOffline" to ValueHolder(true)
            this += "audioEmergencyOutgoingCountdown" to ValueHolder(true)
            this += "audioIncomingMessage" to ValueHolder(false)
            this += "audioIncomingOver" to ValueHolder(false)
            this += "audioCallAlert" to ValueHolder(true)
            this += "audioChannelAlert" to ValueHolder(true)
            this += "audioEmergencyIncoming" to ValueHolder(true)
            this += "audioDefaultContactSelected" to ValueHolder(true)
            this += "audioConnectionLost" to ValueHolder(false)
            this += "audioConnectionRestored" to ValueHolder(false)
            this += "audioError" to ValueHolder(true)
            this += "autostart" to ValueHolder(true)
            this += "showOnIncoming" to ValueHolder(false)
            this += "showOnIncomingDisplayOn" to ValueHolder(false)
            this += "saveCameraPhotos" to ValueHolder(false)
            this += "useSystemCamera" to ValueHolder(false)
            this += "enablePush" to ValueHolder(true)
            this += "startOnAudioPush" to ValueHolder(true)
            this += "setVoiceVolume" to ValueHolder(false)
            this += "backgroundRemoteControl" to ValueHolder(true)
            this += "disableAnalytics" to ValueHolder(false)
            this += "onDemandAudioMode" to ValueHolder(false)
            this += "pttScreenKeyToggle" to ValueHolder(false)
            this += "pttKeyToggle" to ValueHolder(false)
            this += "voxEnabled" to ValueHolder(false)
            // From here many Boolean keys use DefaultValueHolder, but the two wrapper kinds stay
            // interleaved; StatusLockdown and sortChannelsByStatus below go back to ValueHolder.
            this += "enableIPQoS" to DefaultValueHolder(false)
            this += "disablePerUserVolume" to DefaultValueHolder(false)
            this += "disableContactMute" to DefaultValueHolder(false)
            this += "simulateToggleMode" to DefaultValueHolder(false)
            this += "notifyAboutUnansweredMessages" to DefaultValueHolder(false)
            this += "offline" to DefaultValueHolder(false)
            this += "firstRun" to DefaultValueHolder(true)
            this += "alwaysShowContacts" to DefaultValueHolder(false)
            this += "autoConnectChannels" to DefaultValueHolder(true)
            this += "userWantsBluetooth" to DefaultValueHolder(false)
            this += "historyAutoAdvance" to DefaultValueHolder(true)
            this += "serverHistory" to DefaultValueHolder(false)
            this += "profileImagesEnabled" to DefaultValueHolder(false)
            this += "autoRunNoteDisplayed" to DefaultValueHolder(false)
            this += "batteryOptimizationShown" to DefaultValueHolder(false)
            this += "drawOverlaysShown" to DefaultValueHolder(false)
            this += "ignoreSonimPttButton" to DefaultValueHolder(false)
            this += "StatusLockdown" to ValueHolder(false)
            this += "sortChannelsByStatus" to ValueHolder(false)
            this += "allowMessagesPlaybackDuringPhoneCall" to DefaultValueHolder(false)
            this += "geotracking" to DefaultValueHolder(false)
            this += "geotrackingRequirePower" to DefaultValueHolder(false)
            this += "geotrackingReduceAccuracy" to DefaultValueHolder(false)
            this += "geotrackingKeepAliveOnly" to DefaultValueHolder(false)
            this += "adHocConversations" to DefaultValueHolder(false)
            this += "forceComplexPasswords" to DefaultValueHolder(false)
            this += "passwordsNonAlphaNumeric" to DefaultValueHolder(false)
            this += "passwordsNumber" to DefaultValueHolder(false)
            this += "passwordsUpperAndLowerCaseLetters" to DefaultValueHolder(false)
            this += "incomingChatMessage" to ValueHolder(true)
            this += "incomingAlertMessage" to ValueHolder(true)
            this += "incomingChatMessageVibrate" to ValueHolder(true)
            this += "vibrateCTS" to ValueHolder(true)
            this += "vibrateIncoming" to ValueHolder(false)
            this += "audioLevelMeters" to DefaultValueHolder(true)
            this += "expandedNotification" to DefaultValueHolder(true)
            // Counts shown in the notifications (ConfigSet.getShowContactCounts ... channelInvitesSetting).
            this += "showContactCounts" to ValueHolder(true)
            this += "showOnlineCount" to ValueHolder(true)
            this += "showUnreadCount" to ValueHolder(true)
            this += "notifyMessages" to ValueHolder(true)
            this += "notifyContactRequests" to ValueHolder(true)
            this += "notifyChannelInvites" to ValueHolder(true)
            this += "groupAlerts" to ValueHolder(true)
            // Screen options (ConfigSet.getDeliverySetting ... getShowImageThumbnails).
            this += "deliverLocations" to ValueHolder(true)
            this += "menuCheckmarks" to ValueHolder(true)
            this += "initialsAvatars" to ValueHolder(true)
            this += "channelHeader" to ValueHolder(true)
            this += "imageThumbnails" to ValueHolder(true)
            this += "recordHighQualityBluetooth" to DefaultValueHolder(true)
            this += "recordWorkaround" to DefaultValueHolder(false)
            this += "disableLockScreen" to DefaultValueHolder(true)
            this += "allowImageMessage" to DefaultValueHolder(true)
            this += "allowTextMessage" to DefaultValueHolder(true)
            this += "allowCallAlertMessage" to DefaultValueHolder(true)
            this += "enableSendLocation" to DefaultValueHolder(true)
            this += "restrictCreateAccounts" to DefaultValueHolder(false)
            this += "restrictContactRequests" to DefaultValueHolder(false)
            this += "restrictAddChannels" to DefaultValueHolder(false)
            this += "restrictAddContacts" to DefaultValueHolder(false)
            this += "contactImages" to DefaultValueHolder(true)
            this += "channelUsersImages" to DefaultValueHolder(true)
            this += "ProtectHistory" to DefaultValueHolder(false)
            this += "emergencyButtonRequireConfirmation" to DefaultValueHolder(false)
            this += "foregroundOnPtt" to DefaultValueHolder(true)
            this += "removeAccountOnExit" to DefaultValueHolder(false)
            this += "mdmMessageRestrictionActive" to DefaultValueHolder(false)
            this += "ainaPttSpp" to ValueHolder(true)
            this += "enableSharedDeviceAccounts" to DefaultValueHolder(false)
            this += "sharedDeviceRequiresPhoto" to DefaultValueHolder(false)
            this += "groupContactsByPosition" to DefaultValueHolder(false)
            this += "requireNameToStartShift" to DefaultValueHolder(true)
            this += "endShiftOnAppExit" to DefaultValueHolder(false)
            this += "endShiftOnDeviceCharging" to DefaultValueHolder(false)

            // Among the String-valued keys, language and activateIncoming hold empty strings. did,
            // masterApp, masterPackage, gcmId and gcmVersion hold null inside a
            // DefaultValueHolder, so getValue returns a holder for them rather than null, and
            // readers must check the wrapped value.
            this += "language" to ValueHolder("")
            this += "activateIncoming" to ValueHolder("")
            this += "did" to DefaultValueHolder(null)
            this += "masterApp" to DefaultValueHolder(null)
            this += "masterPackage" to DefaultValueHolder(null)
            this += "userWantsWearable" to DefaultValueHolder("")
            this += "installDay" to DefaultValueHolder("")
            this += "gcmId" to DefaultValueHolder(null)
            this += "gcmVersion" to DefaultValueHolder(null)

            // Sound defaults are relative paths under snd/, and several keys share a file.
            // fileCallAlert and fileChannelAlert both give snd/alert.wav, while fileIncomingBusy,
            // fileUserTextMessage, fileChannelTextMessage, fileImage, fileLocation and fileAdhoc
            // all give snd/image.wav. Because each key has its own entry, changing one of these
            // paths leaves the others unchanged.
            this += "fileEmergencyIncoming" to DefaultValueHolder("snd/emergency_incoming.wav")
            this += "fileEmergencyOutgoingCountdownStart" to DefaultValueHolder("snd/emergency_outgoing_start.wav")
            this += "fileEmergencyOutgoingCountdownMiddle" to DefaultValueHolder("snd/emergency_outgoing_middle.wav")
            this += "fileEmergencyOutgoingCountdownEnd" to DefaultValueHolder("snd/emergency_outgoing_end.wav")
            this += "fileDispatchCallAcceptedAlert" to DefaultValueHolder("snd/call_accepted.wav")
            this += "fileDispatchCallEndedAlert" to DefaultValueHolder("snd/call_ended.wav")
            this += "fileDispatchCallReceivedAlert" to DefaultValueHolder("snd/call_received.wav")
            this += "fileDispatchBroadcastAlert" to DefaultValueHolder("snd/channel_alert.wav")
            this += "fileCTS" to DefaultValueHolder("snd/outgoing.wav")
            this += "filePttUp" to DefaultValueHolder("snd/pttup.wav")
            this += "filePttUpOffline" to DefaultValueHolder("snd/pttup_offline.wav")
            this += "fileIncoming" to DefaultValueHolder("snd/incoming.wav")
            this += "fileIncomingOver" to DefaultValueHolder("snd/over.wav")
            this += "fileIncomingBusy" to DefaultValueHolder("snd/image.wav")
            this += "fileCallAlert" to DefaultValueHolder("snd/alert.wav")
            this += "fileChannelAlert" to DefaultValueHolder("snd/alert.wav")
            this += "fileUserTextMessage" to DefaultValueHolder("snd/image.wav")
            this += "fileChannelTextMessage" to DefaultValueHolder("snd/image.wav")
            this += "fileImage" to DefaultValueHolder("snd/image.wav")
            this += "fileLocation" to DefaultValueHolder("snd/image.wav")
            this += "fileAdhoc" to DefaultValueHolder("snd/image.wav")
            this += "fileDefaultContactSelected" to DefaultValueHolder("snd/default_contact_selected.wav")
            this += "fileConnectionLost" to DefaultValueHolder("snd/connection_lost.wav")
            this += "fileConnectionRestored" to DefaultValueHolder("snd/connection_found.wav")
            this += "fileError" to DefaultValueHolder("snd/error.wav")

            // Numeric defaults are Int literals; values such as -1 and -2 are stored unchanged,
            // and what they mean belongs to the code that reads them.
            this += "PlaybackAmplifierGain" to ValueHolder(0)
            // legacyBt stores the Int returned by AgcMode.code for AgcMode.AUTO. It is evaluated
            // once when the companion initializes, so the table holds that number, not the AgcMode
            // value.
            this += "legacyBt" to ValueHolder(AgcMode.code(AgcMode.AUTO))
            // Each interval has a separate WiFi key: snkaInterval and snkaIntervalWiFi both start
            // at 230, and rlkaInterval and rlkaIntervalWiFi both at 30. The two can therefore be
            // set apart even though the defaults match.
            this += "snkaInterval" to ValueHolder(230)
            this += "snkaIntervalWiFi" to ValueHolder(230)
            this += "rlkaInterval" to ValueHolder(30)
            this += "rlkaIntervalWiFi" to ValueHolder(30)
            this += "alertsVolume" to ValueHolder(50)
            this += "RecordAmplifierGain" to ValueHolder(0)
            this += "historyRetention" to ValueHolder(-2)
            this += "historyVoiceSize" to ValueHolder(256)
            this += "historyImageSize" to ValueHolder(1000)
            this += "historyAlertSize" to ValueHolder(10000)
            this += "historyAdminSize" to ValueHolder(5000)
            this += "historyLocationSize" to ValueHolder(10000)
            this += "historyTextMessageSize" to ValueHolder(10000)
            this += "historyEmergencySize" to ValueHolder(1000)
            this += "theme" to ValueHolder(0)
            this += "fixed_orientation" to ValueHolder(-1)
            this += "fontBoost" to ValueHolder(0)
            this += "enableFavorites" to ValueHolder(true)
            this += "enableOverlays" to ValueHolder(false)
            this += "voiceVolume" to ValueHolder(100)
            this += "voxSensitivity" to ValueHolder(1)
            this += "voxActivationTime" to ValueHolder(100)
            // The key is spelled voxDectivationTime, and a reader that asks for any other spelling
            // gets null from getValue.
            this += "voxDectivationTime" to ValueHolder(100)
            this += "voxVoiceTailoring" to ValueHolder(2)
            this += "pttKey" to ValueHolder(-1)
            this += "headsetMode" to ValueHolder(-1)
            // Like legacyBt, this stores the Int from Speed.SPEED_1.code(), computed once at
            // initialization.
            this += "historyPlaybackSpeed" to ValueHolder(Speed.SPEED_1.code())
            this += "MaxAlertRepeats" to ValueHolder(0)
            this += "callAlertRepeatInterval" to ValueHolder(60)
            this += "MaxChannelAlertRepeats" to ValueHolder(1)
            this += "channelAlertRepeatInterval" to ValueHolder(60)
            this += "clientListeningPort" to ValueHolder(0)
            this += "offlineUserImages" to ValueHolder(100)
            this += "offlineUserVoices" to ValueHolder(100)
            this += "offlineUserAlerts" to ValueHolder(100)
            this += "offlineUserTexts" to ValueHolder(100)
            this += "offlineChannelImages" to ValueHolder(0)
            this += "offlineChannelTexts" to ValueHolder(100)
            this += "offlineLocations" to ValueHolder(100)

            // The audio and codec defaults mix DefaultValueHolder, for jitterBufferSize,
            // BufferThreshold and amrBitrate, with ValueHolder for the remaining codec keys.
            this += "jitterBufferSize" to DefaultValueHolder(800)
            this += "BufferThreshold" to DefaultValueHolder(96)
            this += "amrBitrate" to DefaultValueHolder(12200)
            this += "amrFramesPerPacket" to ValueHolder(10)
            this += "opusBitrate" to ValueHolder(-1)
            this += "opusFrameSize" to ValueHolder(60)
            this += "opusFramesPerPacket" to ValueHolder(0)
            this += "opusSampleRate" to ValueHolder(0)
            this += "speexBitrate" to ValueHolder(0)
            this += "speexFramesPerPacket" to ValueHolder(0)
            this += "speexSampleRate" to ValueHolder(0)
            this += "HideOnInactivity" to ValueHolder(0)
            this += "geotrackingMinBatteryLevel" to ValueHolder(0)
            this += "geotrackingReportInterval" to ValueHolder(10)
            this += "debugLevel" to ValueHolder(0)
            this += "passwordsMinLength" to DefaultValueHolder(8)
            this += "maxVoiceMessageDuration" to ValueHolder(0)
            this += "reselectDefaultContact" to DefaultValueHolder(20000)
            // The JSONArray is created once when the table is built and is the one object stored
            // under pttButtons for the life of the process. JSONArray is mutable, so whether a
            // change made through a returned holder shows up for later readers depends on whether
            // DefaultValueHolder copies it.
            this += "pttButtons" to DefaultValueHolder(JSONArray())
        }
    }
}
