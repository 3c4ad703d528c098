/*
 * Plays the configured alert sounds and vibrations for client events, passes message-type events
 * to NotificationAlerts, and speaks contact names through TextToSpeech. Most alert methods call
 * playWithFallback. It checks the enabled and override settings and isAlertAllowed, vibrates
 * according to the NotifyLevel, then tries a stored custom file through playFromValue before
 * falling back to bundled assets through playFromPath. Both paths end in playWave, which blocks
 * until playback ends or the WaitSignal fires. Event-style methods use onEvent, which posts the
 * same file-then-asset attempt to a handler. Some methods must first pass a RateLimiter gate, and
 * isSpeaking, guarded by lock, lets isOpen report whether playWave is playing.
 */
package com.seldezo.ui

import android.speech.tts.TextToSpeech
import app.collections.WaitSignal
import app.contacts.AdhocConversation
import app.contacts.ChannelUser
import app.contacts.ContactItem
import com.seldezo.client.core.Alerter
import com.seldezo.client.core.ClientSession
import com.seldezo.client.core.ConfigSet
import com.seldezo.client.core.ConfigValue
import com.seldezo.client.core.MessageManager
import com.seldezo.client.core.NotifyLevel
import com.seldezo.client.core.ServiceLocator
import com.seldezo.client.core.StateListener
import com.seldezo.platform.AppGlobals
import com.seldezo.platform.DeviceInfo
import com.seldezo.platform.PowerManagerImpl
import com.seldezo.platform.Strings
import com.seldezo.platform.FileStream
import com.seldezo.platform.audio.AudioController
import com.seldezo.platform.audio.PhonePlayer
import com.seldezo.platform.audio.WaveFileImpl
import com.seldezo.platform.audio.WearablePlayer
import java.io.File
import java.lang.ref.WeakReference
import java.util.HashMap

/**
 * client supplies every enabled, alert, override and duration setting used below; listener
 * receives the contact and message notifications, but only while alertsEnabled holds true.
 */
class AlertPlayer(private val client: ConfigSet, private val listener: NotificationAlerts, callback: StateListener?) : Alerter {

    /**
     * Set once the TextToSpeech engine reports success; until then onStart leaves the name in
     * pendingText for the init listener to speak.
     */
    private var ttsReady: Boolean = false
    /**
     * True from a successful configure in playWave until its finally block; read by isOpen and
     * written only through setSpeaking under lock.
     */
    private var isSpeaking: Boolean = false
    /**
     * Latest name waiting to be spoken; a second onStart before init finishes overwrites it, so
     * only the newest name is spoken.
     */
    private var pendingText: String? = null
    private var tts: TextToSpeech? = null
    /**
     * Guards the speech fields and isSpeaking; the TextToSpeech init listener synchronizes on it
     * as well.
     */
    private val lock = Any()
    /**
     * Held weakly so this player does not keep the listener reachable; once it is collected, its
     * onDisconnected and onConnected calls are skipped.
     */
    private var callbackRef: WeakReference<StateListener?>? = WeakReference(callback)

    /**
     * Each gate is tested first with &&, so a refused tryAcquire skips both vibration and sound;
     * canRetry and canUpdate share longAlertGate, and every other gate serves one method.
     */
    private var incomingGate = RateLimiter(null)
    private var emergencyGate = RateLimiter(null)
    private var connectGate = RateLimiter(null)
    private var wakeGate = RateLimiter(null)
    private var shortGate = RateLimiter(null)
    private var longGate = RateLimiter(null)
    private var longAlertGate = RateLimiter(null)

    /**
     * Passes wakeOverride, so with messages disabled but the override on, the phone still gives a
     * short vibration and the method returns false.
     */
    override fun canCancel(state: WaitSignal?): Boolean =
        connectGate.tryAcquire() && playWithFallback(state, client.messageEnabled(),
            client.messageAlert(), client.wakeOverride(), false, NotifyLevel.SHORT, true, null)

    override fun canReceive(state: WaitSignal?): Boolean =
        wakeGate.tryAcquire() && playWithFallback(state, client.retryEnabled(),
            client.retryAlert(), client.wakeOverride(), false, NotifyLevel.SHORT, true, null)

    /**
     * No WaitSignal is passed, so playWave makes a private one that no caller can signal.
     */
    override fun isClosed(): Boolean =
        playWithFallback(null, client.cancelEnabled(), client.cancelAlert(),
            null, false, NotifyLevel.SHORT, true, null)

    override fun onTimeout() =
        VibrationHelper.vibrateShort()

    override fun onWake() =
        onEvent(client.wakeSetting())

    /**
     * enabled is null, so only isAlertAllowed decides whether this plays; NotifyLevel.NONE means
     * it never vibrates.
     */
    override fun isReady(): Boolean =
        playWithFallback(null, null, client.readySetting(),
            null, true, NotifyLevel.NONE, true, null)

    override fun isEnabled(): Boolean =
        playWithFallback(null, null, client.startEnabled(),
            null, true, NotifyLevel.NONE, true, null)

    /**
     * Forwarded only while the alertsEnabled setting holds true; otherwise the event is dropped.
     */
    override fun onMessage(invite: AdhocConversation, text: String?) =
        if (!(client.alertsEnabled().value as Boolean)) Unit else listener.notifyAdhoc(invite, text)

    /**
     * The picture bytes are not passed on; notifyImage receives only the contact and connection.
     */
    override fun onData(contact: ContactItem, conn: ChannelUser, picture: ByteArray) =
        if (!(client.alertsEnabled().value as Boolean)) Unit else listener.notifyImage(contact, conn)

    /**
     * Vibrates, then plays the bundled asset named by the default of startEnabled, with no enabled
     * or isAlertAllowed check.
     */
    override fun onRetry() {
        VibrationHelper.vibrateShort()
        playFromPath(client, null,
            client.startEnabled().default as String, -1, false, null)
    }

    override fun onIdle() =
        onEvent(client.standbyAlert())

    // Dispatch call alerts (BannerController's StateRunnable): the sound set for each step.
    override fun onReceived() =
        onEvent(client.fileDispatchCallReceivedAlert())

    override fun onAccepted() =
        onEvent(client.fileDispatchCallAcceptedAlert())

    override fun onEnded() =
        onEvent(client.fileDispatchCallEndedAlert())

    override fun onError() =
        onEvent(client.fileError())

    /**
     * The vibration happens before any check; the per-call callback is passed down, so it gets
     * onDisconnected and onConnected around any playback that playWave runs.
     */
    override fun canDropWithCondition(state: WaitSignal?, callback: StateListener?): Boolean =
        VibrationHelper.vibrateShort().let {
        playWithFallback(state, client.connectEnabled(),
            client.connectSetting(), null, true, NotifyLevel.NONE, false, callback)
    }

    override fun isActive(): Boolean =
        playWithFallback(null, client.standbyEnabled(), client.standbyAlert(),
            null, true, NotifyLevel.NONE, true, null)

    override fun onDisconnect(contact: ContactItem, conn: ChannelUser?, text: String) =
        if (!(client.alertsEnabled().value as Boolean)) Unit else listener.notifyText(contact, conn, text)

    override fun canSkip(state: WaitSignal?): Boolean =
        shortGate.tryAcquire() && playWithFallback(state, client.emergencyEnabled(),
            client.emergencyAlert(), client.wakeOverride(), false, NotifyLevel.SHORT, true, null)

    /**
     * canConnect and canAccept share the connectEnabled switch but play connectAlert and
     * connectFallback respectively; neither vibrates.
     */
    override fun canConnect(state: WaitSignal?): Boolean =
        playWithFallback(state, client.connectEnabled(),
            client.connectAlert(), null, false, NotifyLevel.NONE, false, null)

    override fun canAccept(state: WaitSignal?): Boolean =
        playWithFallback(state, client.connectEnabled(),
            client.connectFallback(),  null, false, NotifyLevel.NONE, false, null)

    /**
     * Uses NotifyLevel.LONG, so the pattern vibration plays instead of the short one.
     */
    override fun canRetry(state: WaitSignal?): Boolean =
        longAlertGate.tryAcquire() && playWithFallback(state, client.wakeEnabled(),
            client.wakeAlert(), client.wakeOverride(), false, NotifyLevel.LONG, true, null)

    override fun onResume() =
        onEvent(client.callAlert())

    override fun canPause(state: WaitSignal?): Boolean =
        longGate.tryAcquire() && playWithFallback(state, client.shortEnabled(),
            client.shortAlert(), null, false, NotifyLevel.LONG, true, null)

    /**
     * Uses sendOverride instead of wakeOverride, and skip is false, so a message currently being
     * sent does not by itself block this sound.
     */
    override fun canSend(signal: WaitSignal?): Boolean =
        playWithFallback(signal, client.sendEnabled(),
            client.sendAlert(), client.sendOverride(), false, NotifyLevel.SHORT, false, null)

    override fun onUserStatus(contact: ContactItem, conn: ChannelUser, text: String) =
        if (!(client.alertsEnabled().value as Boolean)) Unit else listener.notifyAlert(contact, conn, text)

    override fun onStart(item: ContactItem?) {
        synchronized(this.lock) {
            // A null name means stop: any speech in progress is cut off and nothing new is queued.
            this.pendingText = ContactIconBinder.getContactName(item)
            if (this.pendingText == null) {
                val textToSpeech = this.tts
                if (textToSpeech != null) {
                    if (textToSpeech.isSpeaking) {
                        textToSpeech.stop()
                    }
                }
            } else {
                // The roster's timeout becomes the streamType speech parameter; with no roster the
                // map stays empty.
                val configuration =
                    ServiceLocator.getRoster()
                val map = HashMap<String, String>()
                if (configuration != null) {
                    map["streamType"] = configuration.getTimeout().toString()
                }
                // The engine is created lazily. The init listener captures this call's map, so
                // text spoken at init uses these parameters even if later calls changed
                // pendingText.
                if (this.tts == null) {
                    this.tts = TextToSpeech(SeldezoBase.getInstance(), TextToSpeech.OnInitListener { i ->
                        synchronized(this.lock) {
                            // -1 is TextToSpeech.ERROR; the engine is dropped, so the next onStart
                            // tries to create it again.
                            if (i == -1) {
                                AppGlobals.getFileStore().logError("(ALRT) Error initializing TextToSpeech", null)
                                this.tts = null
                            } else {
                                this.ttsReady = true
                                // Speaks whatever name is pending when init finishes; queue mode 0
                                // is QUEUE_FLUSH, which replaces any speech already queued.
                                this.pendingText?.let {
                                    this.tts?.speak(it, 0, map)
                                    this.pendingText = null
                                }
                            }
                        }
                    })
                } else {
                    // While init is still running, the name simply stays in pendingText for the
                    // listener to pick up.
                    if (this.ttsReady) {
                        tts?.speak(this.pendingText, 0, map)
                        this.pendingText = null
                    }
                }
            }
        }
    }

    override fun isWaiting(): Boolean {
        return playWithFallback(null, null, client.keepAliveSetting(), null, true, NotifyLevel.NONE, true, null)
    }

    override fun canUpdate(state: WaitSignal?): Boolean {
        return longAlertGate.tryAcquire() && playWithFallback(state, client.wakeEnabled(), client.ringAlert(), null, false, NotifyLevel.LONG, true, null)
    }

    override fun onConnect(contact: ContactItem?, conn: ChannelUser?) {
        if (!(client.alertsEnabled().value as Boolean)) return
        listener.notifyAudio(contact, conn)
    }

    override fun onLogout(){
        onEvent(client.receiveAlert())
    }

    /**
     * Vibrates before the checks, so the vibration happens even when the sound is disabled or not
     * allowed.
     */
    override fun canClose(state: WaitSignal?): Boolean {
        VibrationHelper.vibrateShort()
        return playWithFallback(state, client.longEnabled(), client.longAlert(), null, true, NotifyLevel.NONE, true, null)
    }

    override fun onReset() {
        onEvent(client.sendAlert())
    }

    override fun onQuit() {
        onEvent(this.client.shortAlert())
    }

    override fun onSleep() {
        onEvent(client.cancelAlert())
    }

    override fun onFlush() {
        onEvent(client.messageSound())
    }

    override fun onFailure(contact: ContactItem?, text: String?) {
        if (!(client.alertsEnabled().value as Boolean)) return
        listener.notifyLocation(contact, null, text)
    }

    /**
     * Reports wave playback only; TextToSpeech speech never sets isSpeaking.
     */
    override fun isOpen(): Boolean {
        synchronized(this.lock) { return this.isSpeaking }
    }

    override fun onItemDone(item: WaitSignal?) {
        VibrationHelper.vibrateShort()
    }

    /**
     * The countdown end and middle sounds share the audioEmergencyOutgoingCountdown switch; their
     * results are ignored and neither vibrates.
     */
    override fun onSingleUpdate(locker: WaitSignal?) {
        playWithFallback(locker, client.audioEmergencyOutgoingCountdown(),
            client.fileEmergencyOutgoingCountdownEnd(), null, false, NotifyLevel.NONE, false, null)
    }

    override fun onMultipleUpdate(locker: WaitSignal?) {
        playWithFallback(locker, client.audioEmergencyOutgoingCountdown(),
            client.fileEmergencyOutgoingCountdownMiddle(), null, false, NotifyLevel.NONE, false, null)
    }

    override fun canWait(state: WaitSignal?): Boolean {
        return this.incomingGate.tryAcquire() && playWithFallback(state, client.voxEnabled(), client.voxAlert(), client.wakeOverride(), false, NotifyLevel.SHORT, true, null)
    }

    override fun onLogin() {
        onEvent(client.voiceAlert())
    }

    override fun isBusy(): Boolean {
        return playWithFallback(null, client.busyEnabled(), client.activeDurationSetting(), null, false, NotifyLevel.SHORT, true, null)
    }

    override fun isConnected(): Boolean {
        return playWithFallback(null, client.suspendEnabled(), client.wakeSetting(), null, false, NotifyLevel.SHORT, true, null)
    }

    override fun onPause() {
        onEvent(client.missedAlert())
    }

    override fun canEnqueue(signal: WaitSignal?): Boolean {
        if (!this.emergencyGate.tryAcquire()) return false
        // messageMode controls vibration apart from the play decision. "always" vibrates, "never"
        // does not, and "smart" or any other value vibrates only when messages are disabled or
        // isAlertAllowed(true) refuses.
        val setting = client.messageSetting()
        // A missing mode becomes the empty string and falls to the else branch.
        val mode = client.messageMode().value as String? ?: ""
        val enabled = when (mode) {
            "always" -> true
            "smart" -> false
            "never" -> null
            else -> false
        }
        if (enabled != null) {
            if (enabled) {
                VibrationHelper.vibrateShort()
            } else if (!(setting.value as Boolean) || !this.isAlertAllowed(true)) {
                VibrationHelper.vibrateShort()
            }
        }
        // NotifyLevel.NONE here means playWithFallback adds no second vibration on top of the one
        // chosen above.
        return playWithFallback(signal, setting, client.messageSound(), null, false, NotifyLevel.NONE, true, null)
    }

    override fun onSettled() {
        onEvent(this.client.activeDurationSetting())
    }

    override fun canDrop(signal: WaitSignal?): Boolean {
        return playWithFallback(signal, client.voiceEnabled(), client.voiceAlert(), null, false, NotifyLevel.NONE, false, null)
    }

    override fun canReplace(signal: WaitSignal?): Boolean {
        return playWithFallback(signal, client.loudEnabled(), client.loudAlert(), client.wakeOverride(), false, NotifyLevel.SHORT, true, null)
    }

    override fun canAbort(signal: WaitSignal?): Boolean {
        return playWithFallback(signal, client.callEnabled(), client.callAlert(), client.callOverride(), false, NotifyLevel.SHORT, true, null)
    }

    override fun canStart(signal: WaitSignal?): Boolean {
        return playWithFallback(signal, client.receiveEnabled(), client.receiveAlert(), null, false, NotifyLevel.NONE, true, null)
    }

    private fun setSpeaking(value: Boolean) {
        synchronized(this.lock) { this.isSpeaking = value }
    }

    override fun canFinish(state: WaitSignal?): Boolean {
        return playWithFallback(state, client.missedEnabled(), client.missedAlert(), null, false, NotifyLevel.NONE, false, null)
    }

    /**
     * Returns true only when playWave got a configured player; returns false when the sound is
     * disabled, not allowed, or no file or asset could be opened.
     */
    private fun playWithFallback(
        state: WaitSignal?,
        enabled: ConfigValue?,
        alert: ConfigValue?,
        override: ConfigValue?,
        isRingtone: Boolean,
        priority: NotifyLevel,
        skip: Boolean,
        callback: StateListener?
    ): Boolean {
        // A null enabled setting counts as on.
        val isEnabled = enabled == null || enabled.value as Boolean
        // Disabled without a true override means nothing happens at all, not even a vibration.
        if (!isEnabled && (override == null || !(override.value as Boolean))) return false
        val isAllowed = isAlertAllowed(skip)
        // Vibrates when the override is on, even if the sound will also play, or when the sound is
        // wanted but isAlertAllowed refuses. Example: enabled true, override null and allowed
        // false give a SHORT or LONG vibration and a return of false.
        if (override != null && override.value as Boolean || !isAllowed && isEnabled) {
            when (priority) {
                NotifyLevel.SHORT -> VibrationHelper.vibrateShort()
                NotifyLevel.LONG -> VibrationHelper.vibratePattern()
                else -> { }
            }
        }
        return if (isAllowed && (enabled == null || enabled.value as Boolean)) {
            // When the enabled setting hasValue, the default asset is played directly and any
            // custom file is skipped.
            if (enabled != null && enabled.hasValue()) {
                playFromPath(client, state, alert!!.default as String, -1, isRingtone, callback)
            } else {
                // Otherwise the order is: the custom file for alert, then the asset named by its
                // current value, then the asset named by its default. Each step runs only if the
                // one before played nothing.
                var played = playFromValue(client, state, alert, -1, isRingtone, callback)
                if (!played) {
                    played = playFromPath(client, state,
                        alert!!.value as String, -1, isRingtone, callback)
                }
                if (!played) {
                    played = playFromPath(client, state,
                        alert!!.default as String, -1, isRingtone, callback)
                }
                played
            }
        } else false
    }

    override fun onEvent(desc: ConfigValue) {
        // playWave blocks until playback ends, so this work is posted to the PowerManagerImpl
        // handler instead of running inside the caller.
        PowerManagerImpl.getHandler().post(Runnable {
            if (!playFromValue(client, null, desc, -1, true, null)) {
                playFromPath(client, null, desc.value as String, -1, true, null)
            }
        }, "play alert")
    }

    /**
     * Every condition must hold: Svc.isInCall is false, DeviceInfo.isSilentRingerMode is true,
     * do-not-disturb is off, the audio controller is absent or enabled and, when checkSending is
     * set, it has no sending message.
     */
    private fun isAlertAllowed(checkSending: Boolean): Boolean {
        val network: ClientSession? = AppGlobals.getNetwork()
        val audioController: MessageManager? = network?.getAudioController()
        return !Svc.isInCall()
                && DeviceInfo.isSilentRingerMode()
                && !DeviceInfo.isDoNotDisturbOn()
                && (audioController == null || audioController.isEnabled())
                && (audioController == null || !checkSending || audioController.getSendingMessage() == null)
    }

    /**
     * Returns null when filesDir has no path. Example: base "/files", name "ring" (as returned by
     * Strings.lowerCase) and ext "new" give "/files/alert-ring-new.wav"; with no ext the result is
     * "/files/alert-ring.wav".
     */
    private fun buildAlertPath(name: String?, ext: String?): String? {
        val basePath = SeldezoBase.getInstance().filesDir.path
        if (Strings.isEmpty(basePath)) return null
        // A separator is added only when the base lacks one, so none is doubled.
        val dir = if (!basePath.endsWith(File.separator)) basePath + File.separator else basePath
        val prefix = dir + "alert-" + Strings.lowerCase(name)
        return (if (!Strings.isEmpty(ext)) "$prefix-$ext" else prefix) + ".wav"
    }

    private fun playFromValue(
        settings: ConfigSet,
        signal: WaitSignal?,
        alert: ConfigValue?,
        duration: Int,
        isRingtone: Boolean,
        callback: StateListener?
    ): Boolean {
        // An undefined or null alert yields no path; a non-empty localValue is used as it stands.
        val filePath = if (alert == null || !alert.isDefined()) null
        else (alert.localValue as String?)
            .let { if (!Strings.isEmpty(it)) it else {
                // Otherwise a file may be waiting at the "-new" path. If it opens, it replaces the
                // plain path by delete and rename, and a failed rename leaves no path. If it does
                // not open, the plain path is used.
                val tempPath = buildAlertPath(alert.name, "new")
                val destPath = buildAlertPath(alert.name, null)
                if (tempPath == null || destPath == null) null else {
                    val file = FileStream(tempPath, 0)
                    if (file.isOpen()) {
                        file.close()
                        FileStream.deleteFile(destPath)
                        if (File(tempPath).renameTo(File(destPath))) destPath else null
                    }
                    else destPath
                }
            }}

        if (Strings.isEmpty(filePath)) return false
        // A duration below 1 falls back to the configured alert duration; if that gives 0, nothing
        // is played.
        val actualDuration = if (duration < 1) settings.getAlertDuration().value as Int else duration
        return if (actualDuration == 0) false else {
            WaveFileImpl().let {
                if (!it.openFile(filePath)) false else playWave(signal, it, actualDuration, isRingtone, callback)
            }
        }
    }

    private fun playFromPath(
        settings: ConfigSet,
        signal: WaitSignal?,
        path: String,
        duration: Int,
        isRingtone: Boolean,
        callback: StateListener?
    ): Boolean {
        // Only a negative duration reads the configured value, and only a negative result refuses;
        // unlike playFromValue, zero still plays.
        val actualDuration = if (duration < 0) settings.getAlertDuration().value as Int else duration
        return if (actualDuration < 0) false else {
            WaveFileImpl().let {
                // path is an asset name, opened through the application instance.
                if (!it.openAsset(SeldezoBase.getInstance(), path)) false else
                playWave(signal, it, actualDuration, isRingtone, callback)
            }
        }
    }

    private fun playWave(
        state: WaitSignal?, impl: WaveFileImpl?, duration: Int, isRingtone: Boolean, callback: StateListener?): Boolean {
        if (impl == null) return false
        var success = false
        try {
            // Without a caller signal, only the player's own state can end the wait loop below.
            val signal = if (state == null) WaitSignal() else state
            // Sized for 200 ms of audio: sampleRate times channels times 200 / 1000, so 8000 Hz
            // stereo gives 3200.
            val desiredSize: Int = (((((impl.getSampleRate() * impl.getChannels()).toInt())
                    * 200) / 1000))
            val reader = WaveFileReader(this, impl, desiredSize, signal)
            val audioPlayer: AudioController
            val roster = ServiceLocator.getRoster()
            // Roster route handling is used only for isRingtone playback through PhonePlayer; with
            // a media listener present it is turned off.
            var pickConnection = isRingtone
            val mediaListener = roster?.getListener()
            if (mediaListener == null) {
                audioPlayer = PhonePlayer(reader)
            } else {
                audioPlayer = WearablePlayer(reader, mediaListener)
                // playback through an external device skips the route switch
                pickConnection = false
            }
            // The duration value, when non-negative, is handed to setVolume.
            if (duration >= 0) audioPlayer.setVolume(duration)
            if (pickConnection && roster != null) {
                val listenerGate = NotifyRunnable(this)
                // Posting while holding the monitor means a runnable that synchronizes on it
                // before notifying cannot do so until wait has released it.
                synchronized(listenerGate) {
                    roster.post(listenerGate)
                    // Waits at most 5 seconds; a timeout or interrupt is swallowed and playback
                    // continues.
                    try { (listenerGate as Object).wait(5000L) } catch (ex: Throwable) {
                    }
                }
            }
            // Uses the same 200 as the desiredSize calculation.
            val configured = audioPlayer.configure(impl.getChannels(), impl.getSampleRate(), impl.getSampleSize(), 200, true)
            // success reflects only whether configure succeeded; playback cut short by the signal
            // still counts as success.
            success = true
            if (configured) {
                this.setSpeaking(true)
                // Each onDisconnected sent here is matched by onConnected in the finally block,
                // even if playback throws.
                callbackRef?.get()?.onDisconnected()
                callback?.onDisconnected()
                if (pickConnection && roster != null) {
                    roster.resume()
                }
                audioPlayer.start()
                // Polls in 200 ms slices until the signal fires or isPaused stops returning true.
                while (!signal.isSignaled() && audioPlayer.isPaused()) {
                    signal.awaitSignal(200L)
                }
                audioPlayer.stop()
                if (pickConnection && roster != null) {
                    roster.close()
                }
            } else {
                success = false
            }
            // reset and cancelPost run whether or not configure succeeded.
            audioPlayer.reset()
            if (pickConnection && roster != null) {
                roster.cancelPost(null)
            }
        } finally {
            // Always closes the wave file and clears isSpeaking, including on an exception or a
            // failed configure.
            impl.close()
            this.setSpeaking(false)
            callbackRef?.get()?.onConnected()
            callback?.onConnected()
        }
        return success
    }

}
