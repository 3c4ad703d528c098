/*
 * Runs the device's emergency flow for one client session: a button press starts a countdown, and
 * the countdown's end or a confirmation activates emergency mode. Activation then starts emergency
 * traffic on the configured channel, at once or after that channel connects. Ending records the
 * end and restores the earlier channel state. Emergencies reported by other channel users are
 * tracked in two lists, received and ended, which are changed by remote start and end requests and
 * by a fetch of active emergencies. Scheduled timers and client requests come back through the
 * listener overrides, which take `lock` before touching shared state. Start and end commands go
 * out one at a time through a queue guarded by the separate `eventLock`.
 */
package com.seldezo.client.core.emergency

import android.os.Build
import app.collections.ProgressCallback
import app.collections.WaitSignal
import app.contacts.Channel
import app.contacts.ChannelUser
import app.contacts.ContactItem
import app.history.ConnectionEvent
import app.history.MessageHistory
import app.transport.Protocol
import com.seldezo.client.core.ClientSession
import com.seldezo.client.core.EmergencyFetcher
import com.seldezo.client.core.EmergencySender
import com.seldezo.client.core.ServiceLocator
import com.seldezo.client.core.StateListener
import com.seldezo.client.core.analytics.SignInEvent
import com.seldezo.client.core.events.ButtonEvent
import com.seldezo.client.core.events.EmergencyCancelEvent
import com.seldezo.client.core.events.EmergencyStartEvent
import com.seldezo.client.core.events.Event
import com.seldezo.client.core.events.FlagEvent
import com.seldezo.client.core.events.RequestListener
import com.seldezo.client.core.events.TimeoutEvent
import com.seldezo.platform.AppGlobals
import com.seldezo.platform.EmergencyExit
import com.seldezo.platform.LocationListener
import com.seldezo.platform.LocationTimeout
import com.seldezo.platform.MediaUtils
import com.seldezo.platform.PowerManagerImpl
import com.seldezo.platform.TimeUtils
import com.seldezo.platform.permission.PermissionHelper
import com.seldezo.platform.ptt.ButtonSource
import com.seldezo.ui.App
import com.seldezo.ui.SeldezoActivity
import app.util.BufferPool
import com.seldezo.client.core.AppLog
import org.json.JSONObject

/**
 * The manager is also the callback for its own scheduled timers and the location task, so timer
 * ids are compared against the stored task ids to route each callback.
 */
class EmergencyManager(private val client: ClientSession) :
    ProgressCallback, RequestListener, LocationListener, StateListener {

    /**
     * Set only by activateEmergency and cleared only by finishEmergencyMode; each method returns
     * early when the flag already has the value it would set.
     */
    private var active = false
    /**
     * Set by startCountdown and cleared only by stopCountdown.
     */
    private var countingDown = false
    /**
     * True only after onDisconnected started playback, so stopCountdown closes playback only once.
     */
    private var toneRunning = false
    private var activatedAt = 0L
    /**
     * Set at countdown start, read for analytics and by restoreAfterEmergency, which clears it at
     * its end.
     */
    private var buttonType: ButtonType? = null
    /**
     * Set from outside through the companion, taken by request type 1 and dropped by type 2; while
     * it is non-null, isBusy is true.
     */
    private var pendingButton: ButtonType? = null
    /**
     * Emergency id created at activation; the start command, the location reports and the end
     * records all use it, and it is null outside an active emergency.
     */
    private var streamId: String? = null
    /**
     * Activation happened while the channel was not active; request type 7 starts the traffic once
     * the channel is active.
     */
    private var awaitingConnect = false
    /**
     * Channel state captured at countdown start; when it was inactive, restoreAfterEmergency calls
     * setChannelStatusFlag at the end.
     */
    private var wasTalking = false
    private var timeoutTask: LocationTimeout? = null
    /**
     * True when the emergency channel was not the selected contact at activation;
     * consumePendingSelect reads it and clears it.
     */
    private var pendingSelect = false

    /**
     * Start or end command now being sent; other commands wait in pendingEvents until
     * dequeueNextEvent runs.
     */
    private var currentEvent: EmergencyCommand? = null
    /**
     * -1 means no hardware press timer is pending; the same convention holds for the two task ids
     * below.
     */
    private var hardwareTimerId = -1L
    private val timer = WaitSignal()
    /**
     * Seconds shown by the countdown, lowered by one per tick and reset to 5 by stopCountdown.
     */
    private var countdownSeconds = 5L
    private var countdownTaskId = -1L
    private var transmitTaskId = -1L
    private val pendingEvents = ArrayList<EmergencyCommand>()
    /**
     * Emergencies from other users that are still open; while it has entries, isBusy is true.
     */
    private var receivedEmergencies = ArrayList<EmergencyRecord>()
    /**
     * Emergencies already ended, kept so that a late start report for them is ignored; both lists
     * are cleared only by request type 7.
     */
    private val endedEmergencies = ArrayList<EmergencyRecord>()
    private val emergencyLogger = EmergencyExit(client)

    private val lock = Any()
    /**
     * Guards only the command queue, so sendEvent can be called with or without `lock` held.
     */
    private val eventLock = Any()

    val currentContact: Channel?
        get() {
            // Returns null when the session does not allow offline use; otherwise looks up the
            // channel named in the emergency button configuration.
            if (!client.isOfflineAllowed) return null
            val config = AppGlobals.getConfig()
            return client.contactStore.findChannel(config.emergencyButtonChannelName().value as String?)
        }

    private val isContactActive: Boolean
        get() {
            // True only for effective status 2 or 6; a missing channel gives a null status and so
            // false.
            val state = currentContact?.getEffectiveStatus()
            return state == 2 || state == 6
        }

    val isCountingDown: Boolean
        get() = synchronized(lock) { countingDown }

    val isActive: Boolean
        get() = synchronized(lock) { active }

    val isHardwareTimerRunning: Boolean
        get() = synchronized(lock) { hardwareTimerId != -1L }

    val isSessionReady: Boolean
        get() = client.isOfflineAllowed

    /**
     * Covers an own emergency, a countdown, open incoming emergencies and a button waiting for a
     * request.
     */
    val isBusy: Boolean
        get() = synchronized(lock) {
            active || countingDown || receivedEmergencies.isNotEmpty() || pendingButton != null
        }

    /**
     * Used by the location error and time callbacks, so the location task is stopped only during
     * an active emergency.
     */
    private fun clearTimeoutIfActive() {
        synchronized(lock) {
            if (active) {
                cancelTimeout()
            }
        }
    }

    /**
     * Does nothing when no location task exists; dropping the reference lets a later activation
     * start a fresh task.
     */
    private fun cancelTimeout() {
        timeoutTask?.dispatchStop()
        timeoutTask = null
    }

    /**
     * Needs both the channel and the emergency id; without either, nothing is sent.
     */
    private fun startEmergencyContact() {
        val contact = currentContact ?: return
        val id = streamId ?: return

        // Location is tracked only if the setting is on, the contact can receive location, and, on
        // API 21 or later, coarse or fine location permission is held; below API 21 the permission
        // check is skipped.
        if (AppGlobals.getConfig().enableSendLocation().value == true
            && !(Build.VERSION.SDK_INT >= 21
                && !PermissionHelper.hasCoarseLocation()
                && !PermissionHelper.hasFineLocation())
            && SeldezoActivity.canSendLocation(contact, null, null, false)
        ) {
            val timeout = LocationTimeout(contact, this, 5000L)
            timeoutTask = timeout
            timeout.scheduleUpdate(true)
        }

        // The start command is queued before the alert log and the client call; callers hold
        // `lock`.
        sendEvent(EmergencyCommand(true, contact, id))
        emergencyLogger.sendEmergencyAlert(contact, id, buttonType)
        client.sendEmergency(id)
    }

    private fun stopCountdown() {
        // Callers hold `lock`; calling it again after the countdown stopped does nothing.
        if (!countingDown) return

        AppGlobals.getFileStore().log("(EMERGENCY) Stopping emergency countdown")
        countingDown = false
        // Wakes any code waiting on the countdown signal, so it sees countingDown as false.
        timer.notifySignal()

        if (countdownTaskId != -1L) {
            PowerManagerImpl.get().cancel(countdownTaskId)
        }
        countdownTaskId = -1L
        // The next countdown starts from 5 again.
        countdownSeconds = 5L

        if (toneRunning) {
            toneRunning = false
            val playback = ServiceLocator.getRoster()
            playback.close()
            playback.cancelPost(null as Runnable?)
        }
    }

    fun finishEmergency(result: InitiateResult) {
        synchronized(lock) {
            // Acts only during a countdown, so a late call after activation or cancel is ignored.
            if (countingDown) {
                ServiceLocator.getCallHandler().post(SignInEvent.FACTORY.create(buttonType, result))
                stopCountdown()
                // Example: SEND gives true and CANCELLED gives false; this value becomes fromEnd,
                // so only a cancelled or other non-sending result can trigger the offline refresh
                // in restoreAfterEmergency, and skipRestore true keeps the message path out.
                val sent = result == InitiateResult.SEND || result == InitiateResult.AUTOMATIC
                restoreAfterEmergency(true, null, null, null, false, sent)
            }
        }
    }

    /**
     * The countdown screen closed without sending: the user cancelled (CANCEL) or a countdown
     * awaiting confirmation ran out (AUTOMATIC_CANCEL).
     */
    fun cancel(reason: ExitReason) {
        AppGlobals.getFileStore().log("(EMERGENCY) Emergency countdown cancelled (${reason.value})")
        finishEmergency(InitiateResult.CANCELLED)
    }

    /**
     * Takes `lock` and does nothing unless an emergency is active.
     */
    fun endEmergency(
        exitMethod: ExitMethod,
        contact: ContactItem?,
        emergencyId: String?,
        channelUser: ChannelUser?,
        reopen: Boolean,
    ) {
        synchronized(lock) {
            finishEmergencyMode(exitMethod, contact, emergencyId, channelUser, reopen, null)
        }
    }

    /**
     * Callers hold `lock`. The flags are cleared first, then the end is recorded and queued, then
     * the streamId is dropped, the timers are stopped and the earlier state is restored.
     */
    private fun finishEmergencyMode(
        exitMethod: ExitMethod,
        contact: ContactItem?,
        emergencyId: String?,
        channelUser: ChannelUser?,
        reopen: Boolean,
        endType: ConnectionEvent?,
    ) {
        if (!active) return

        AppGlobals.getFileStore().log("(EMERGENCY) Ending emergency mode")
        active = false
        client.onEvent(FlagEvent(false))
        awaitingConnect = false
        pendingSelect = false
        activatedAt = 0L

        // Read before streamId is cleared, because the end records and the end command need the
        // emergency id.
        val e = currentContact
        val m = streamId

        if (e != null && m != null) {
            // Each end record gets a new history id and the current device time; endType marks a
            // disconnect or stays null.
            val s1 = MessageHistory.generateId()
            val b1 = TimeUtils.getDeviceTimeBase()

            client.getMessageHistory()?.setContactEmergencyEnd(e, m, s1, b1, endType)
            client.getConnectionHolder().insertRecordWithStatus(e, b1, m, s1, endType)
            sendEvent(EmergencyCommand(false, e, m))
        }

        streamId = null
        val messages = client.messageManager
        val message = messages.getSendingMessage()
        // Only an outgoing message sent in emergency mode is ended.
        if (message != null && message.getMode() == ButtonSource.Emergency) {
            client.scheduleMessageEnd()
        }

        cancelTransmitTimer()
        cancelTimeout()
        // fromEnd true skips the offline refresh, and skipRestore false lets a signed-in client
        // send to the given contact or open one.
        restoreAfterEmergency(false, contact, emergencyId, channelUser, reopen, true)
    }

    /**
     * Callers hold `lock`. Either refreshes the client for an offline-capable button type when not
     * coming from an end, or, unless skipRestore is set and only when signed in, sends to the
     * given contact, optionally reopens its history, or opens a contact when no incoming emergency
     * remains.
     */
    private fun restoreAfterEmergency(
        skipRestore: Boolean,
        contact: ContactItem?,
        emergencyId: String?,
        channelUser: ChannelUser?,
        reopen: Boolean,
        fromEnd: Boolean,
    ) {
        val type = buttonType
        if (!fromEnd && type != null && type.isOfflineAllowed) {
            client.refresh()
            AppLog.log(165, client)
        } else if (!skipRestore && client.isSignedIn()) {
            contact?.let {
                client.sendMessage(it, emergencyId, channelUser, false)
                if (reopen) {
                    App.showHistory(it.getKey())
                }
            } ?: run {
                if (receivedEmergencies.isEmpty()) {
                    client.openContact(null)
                }
            }
        }

        // The channel flag is set again only if the channel was not active when the countdown
        // began.
        if (!wasTalking) {
            client.setChannelStatusFlag(currentContact, true)
        }
        wasTalking = false
        buttonType = null
    }

    private fun cancelTransmitTimer() {
        // Called even when transmitTaskId is -1.
        PowerManagerImpl.get().cancel(transmitTaskId)
        transmitTaskId = -1L
    }

    /**
     * Also called by restartCountdown. It schedules the countdown timer with this manager as its
     * callback, so ticks reach onProgress and onUpdate, and it starts the tone only once.
     */
    override fun onDisconnected() {
        synchronized(lock) {
            if (countingDown) {
                countdownTaskId = PowerManagerImpl.get().scheduleTimer(5000L, 1000L, this, "emergency countdown")
                if (!toneRunning) {
                    toneRunning = true
                    val playback = ServiceLocator.getRoster()
                    playback.post(null as Runnable?)
                    playback.resume()
                }
            }
        }
    }

    /**
     * Reports are forwarded only while active, tagged with the current emergency id; the first
     * report also stops the location task.
     */
    override fun onLocation(contact: ContactItem?, latitude: Double, longitude: Double, provider: String?, accuracy: Double) {
        synchronized(lock) {
            if (active) {
                App.sendEmergencyLocation(contact, latitude, longitude, provider, accuracy, streamId)
                cancelTimeout()
            }
        }
    }

    /**
     * The checks run in order: session, channel present and not listen-only, no countdown, no
     * active emergency; then the client must be signed in or the button type must allow offline
     * use.
     */
    fun canStartEmergency(type: ButtonType?): Boolean {
        if (!isSessionReady) return false
        val contact = currentContact
        if (contact == null || contact.isListenOnly()) return false
        if (isCountingDown) return false
        if (isActive) return false
        // isCountingDown and isActive take `lock`, which callers such as onHardwarePress already
        // hold; JVM monitors are reentrant, so this does not block.
        return client.isSignedIn() || (type != null && type.isOfflineAllowed)
    }

    /**
     * Returns true only if a pending press timer was cancelled.
     */
    fun cancelHardwareTimer(): Boolean {
        synchronized(lock) {
            if (hardwareTimerId != -1L) {
                PowerManagerImpl.get().cancel(hardwareTimerId)
                hardwareTimerId = -1L
                return true
            }
        }
        return false
    }

    /**
     * Has the same side effect: any pending press timer is cancelled.
     */
    fun wasNotCancelled(): Boolean = !cancelHardwareTimer()

    fun consumePendingSelect(): Boolean = synchronized(lock) {
        val value = pendingSelect
        pendingSelect = false
        value
    }

    fun notifyExit(exitMethod: ExitMethod) {
    }

    /**
     * Callers hold `lock`. It needs the channel. It gives the emergency a streamId and a separate
     * history id `s`, stops the countdown, records the start, shows the talk screen and then
     * starts the traffic or waits for the channel.
     */
    private fun activateEmergency(initiateResult: InitiateResult) {
        if (active) return
        val contact = currentContact ?: return

        AppGlobals.getFileStore().log("(EMERGENCY) Activating emergency mode")
        active = true
        client.onEvent(FlagEvent(true))
        activatedAt = TimeUtils.getElapsedMillis()
        streamId = MessageHistory.generateId()

        ServiceLocator.getCallHandler().post(SignInEvent.FACTORY.create(buttonType, initiateResult))
        stopCountdown()

        val s = MessageHistory.generateId()
        val b1 = TimeUtils.getDeviceTimeBase()

        client.getMessageHistory()?.recordEmergencyStart(contact, streamId, s, b1)
        client.getConnectionHolder().insertRecord(contact, b1, streamId, s)

        val selected = client.selectedContact
        pendingSelect = !contact.sameIdentity(selected)

        App.showTalkScreen(contact.getKey(), null, null)
        if (!isContactActive) {
            // Emergency traffic starts once the channel is connected
            awaitingConnect = true
            client.setUserStatus(contact.rawName, true)
        } else {
            startEmergencyContact()
        }
    }

    /**
     * Callers hold `lock`. wasTalking is captured before the channel status is changed, otherwise
     * it would always read the changed state.
     */
    private fun startCountdown(type: ButtonType) {
        if (countingDown) return
        val contact = currentContact ?: return

        AppGlobals.getFileStore().log("(EMERGENCY) Starting emergency countdown")
        countingDown = true
        buttonType = type
        wasTalking = isContactActive

        if (!isContactActive) {
            client.setUserStatus(contact.rawName, true)
        }

        // The rest of the countdown start runs in EmergencyCleanupCallback on the scheduler,
        // outside this call.
        PowerManagerImpl.get().schedule(EmergencyCleanupCallback(this), "emergency start")
    }

    /**
     * Returns early when the event log accepts setEnabled(true). Otherwise the press must be held
     * for the configured time before EmergencyAckCallback runs with this button type;
     * cancelHardwareTimer stops it earlier.
     */
    fun onHardwarePress(type: ButtonType) {
        val contact = currentContact
        if (contact == null || contact.isListenOnly()) return

        val messages = AppGlobals.getEventLog()
        if (messages?.setEnabled(true) == true) {
            return
        }

        val config = AppGlobals.getConfig()
        // Durations below 10 are raised to 10; for example, a configured 0 gives 10.
        val delay = MediaUtils.clamp((config.emergencyButtonHardwarePressDuration().value as Number).toInt(), 10, Int.MAX_VALUE)

        synchronized(lock) {
            if (canStartEmergency(type)) {
                hardwareTimerId = PowerManagerImpl.get().scheduleTimer(
                    delay.toLong(),
                    0L,
                    EmergencyAckCallback(this, type),
                    "hardware emergency press",
                )
            }
        }
    }

    fun startEmergency(initiateResult: InitiateResult) {
        synchronized(lock) {
            activateEmergency(initiateResult)
        }
    }

    fun receiveEmergency(contact: ContactItem, channelUser: ChannelUser, emergencyId: String, time: Long) {
        synchronized(lock) {
            recordIncomingEmergency(contact, channelUser, emergencyId, time)
        }
    }

    fun getReceivedEmergencies(): List<EmergencyRecord> {
        // Returns a copy, so callers can iterate while the manager changes the list.
        return synchronized(lock) { receivedEmergencies.toList() }
    }

    fun isEmergencyContact(contact: Channel?): Boolean {
        // Only the configured emergency channel counts, and only while its countdown or emergency
        // runs.
        if (contact == null || !contact.sameIdentity(currentContact)) return false
        return synchronized(lock) { active || countingDown }
    }

    fun hasEmergencyFrom(contact: ContactItem?): Boolean {
        if (contact == null) return false
        return synchronized(lock) {
            // Matches by identity, not by emergency id, so any open emergency from that contact
            // counts.
            receivedEmergencies.any { it.contact.sameIdentity(contact) }
        }
    }

    fun onButtonPressed(type: ButtonType) {
        synchronized(lock) {
            startCountdown(type)
        }
    }

    /**
     * Requires a channel, a ready session and a sender. A missing "emergency_id" reads as an empty
     * string and is answered as invalid. The start time is the local device time, not a value
     * taken from the request.
     */
    fun handleRemoteStart(json: JSONObject, contact: ContactItem?, channelUser: ChannelUser?): String {
        if (contact is Channel && isSessionReady && channelUser != null) {
            val emergencyId = json.optString("emergency_id")
            if (MediaUtils.isEmpty(emergencyId)) {
                return Protocol.getErrorMessage("invalid")
            }

            val time = TimeUtils.getDeviceTimeBase()
            receiveEmergency(contact, channelUser, emergencyId, time)
            return "{\"status\":\"success\"}"
        }

        return Protocol.getErrorMessage("disabled")
    }

    fun handleRemoteEnd(json: JSONObject, contact: ContactItem?, channelUser: ChannelUser?): String {
        if (contact is Channel && isSessionReady && channelUser != null) {
            val emergencyId = json.optString("emergency_id")
            if (MediaUtils.isEmpty(emergencyId)) {
                return Protocol.getErrorMessage("invalid")
            }

            val reason = json.optString("reason")
            // Only the reason "disconnect" maps to DISCONNECT; any other or missing reason records
            // a plain end.
            val endType = if (reason == "disconnect") ConnectionEvent.DISCONNECT else null

            synchronized(lock) {
                removeEmergency(contact, channelUser, emergencyId, endType)
            }
            return "{\"status\":\"success\"}"
        }

        return Protocol.getErrorMessage("disabled")
    }

    /**
     * Callers hold `lock`. Reports for other channels are dropped. A report for an emergency
     * already in endedEmergencies is ignored, so a late start cannot reopen it.
     */
    private fun recordIncomingEmergency(
        contact: ContactItem,
        channelUser: ChannelUser,
        emergencyId: String,
        time: Long,
    ) {
        if (!contact.sameIdentity(currentContact)) return

        val s1 = MessageHistory.generateId()
        val x1 = EmergencyRecord(contact, channelUser, emergencyId, s1, time)
        if (BufferPool.find(endedEmergencies, x1) != null) {
            AppGlobals.getFileStore().log("(EMERGENCY) Ignoring previously ended emergency $x1")
            return
        }

        // A repeat report adds no entry; it can only move the known entry earlier in history.
        val existing = BufferPool.find(receivedEmergencies, x1) as EmergencyRecord?
        if (existing != null) {
            // Move an already known emergency back in history if it was reported earlier
            val history = client.getMessageHistory() ?: return
            val item = history.findItemByUid(existing.label)
            // Example: a known entry stamped 1000 and a new report at 900 give the record time 899
            // and the new history id, so the entry sorts before the reported start.
            if (item != null && item.getTimestamp() > time) {
                val l2 = time - 1L
                existing.time = l2
                existing.label = s1
                client.getMessageHistory()?.updateItem(item)
                client.getMessageHistory()?.addEmergencyEntry(contact, channelUser, emergencyId, s1, l2)
            }
            return
        }

        AppGlobals.getFileStore().log("(EMERGENCY) Adding emergency from $x1")
        BufferPool.add(receivedEmergencies, x1)

        // The history entry and the connection message are added only if history has no item for
        // this emergency id.
        if (client.getMessageHistory()?.getItem(-1, emergencyId) == null) {
            client.getMessageHistory()?.addEmergencyEntry(contact, channelUser, emergencyId, s1, time)
            client.getConnectionHolder().insertMessage(contact, time, channelUser, emergencyId, s1)
        }

        // The talk screen is not switched while this device's own countdown or emergency is
        // running.
        if (!countingDown && !active) {
            App.showTalkScreen(contact.getKey(), null, null)
        }

        // The 1 marks the incoming case; tickCountdown uses 0 for the outgoing tick.
        PowerManagerImpl.get().schedule(ContactsNotifier(1, this), "incoming emergency")
        client.onEvent(EmergencyCancelEvent(contact, channelUser, emergencyId))
    }

    /**
     * Callers hold `lock`. The lookup key has no label or time. An unknown emergency changes
     * nothing; a known one moves to endedEmergencies once and gets an end entry.
     */
    private fun removeEmergency(
        contact: ContactItem,
        channelUser: ChannelUser,
        emergencyId: String,
        endType: ConnectionEvent?,
    ) {
        val x1 = EmergencyRecord(contact, channelUser, emergencyId, null, null)
        val record = BufferPool.find(receivedEmergencies, x1)
        if (record != null) {
            AppGlobals.getFileStore().log("(EMERGENCY) Removing emergency from $record")
            receivedEmergencies.remove(record)

            if (BufferPool.find(endedEmergencies, record) == null) {
                BufferPool.add(endedEmergencies, record)
            }

            val s1 = MessageHistory.generateId()
            val b1 = TimeUtils.getDeviceTimeBase()

            client.getMessageHistory()?.addEndEntry(contact, channelUser, emergencyId, s1, b1, endType)
            client.getConnectionHolder().insertMessageDetailed(contact, b1, channelUser, emergencyId, s1, endType)
            client.onEvent(EmergencyStartEvent(contact, channelUser, emergencyId))
        }
    }

    private fun endEmergenciesNotIn(list: ArrayList<String>) {
        synchronized(lock) {
            // Walks backwards because removeEmergency deletes from this list; for open ids [a, b,
            // c] and a kept list [b], c and then a are removed without skipping an index.
            var i1 = receivedEmergencies.size - 1
            while (i1 >= 0) {
                val x1 = receivedEmergencies[i1]
                if (!list.contains(x1.emergencyId)) {
                    removeEmergency(x1.contact, x1.channelUser, x1.emergencyId, null)
                }
                i1--
            }
        }
    }

    override fun onProgress(id: Long) {
        synchronized(lock) {
            // Ignores callbacks from a replaced timer id and ticks that arrive after the countdown
            // stopped.
            if (id != countdownTaskId || !countingDown) return
            tickCountdown()
        }
    }

    override fun onUpdate(id: Long) {
        synchronized(lock) {
            if (id == countdownTaskId) {
                if (!countingDown) return
                // Forcing zero makes the last tick report 0 whatever count was left.
                countdownSeconds = 0L
                tickCountdown()
                // Unless the countdown asks for confirmation, its end sends the emergency.
                if (AppGlobals.getConfig().emergencyButtonRequireConfirmation().value != true) {
                    activateEmergency(InitiateResult.AUTOMATIC)
                }
            } else if (id == transmitTaskId) {
                // The 10000 ms timer set in request type 25 has run out, so the emergency message
                // is ended and its timer cleared.
                client.scheduleMessageEnd()
                cancelTransmitTimer()
            }
        }
    }

    override fun onUpdate(param1: Long, param2: Long) {
    }

    override fun onError(param: Int) {
        clearTimeoutIfActive()
    }

    override fun onTime(param: Long) {
        clearTimeoutIfActive()
    }

    override fun onRequest(p: Event?) {
        // Dispatches by the request's numeric type; types not listed here are ignored.
        when (p?.getType()) {
            1 -> synchronized(lock) {
                val button = pendingButton ?: return
                pendingButton = null
                client.onEvent(ButtonEvent(button))
            }

            2 -> synchronized(lock) {
                pendingButton = null
            }

            7 -> synchronized(lock) {
                // Tears everything down when the client is signed out, or when the channel is
                // inactive and no connect is awaited; finishEmergencyMode does nothing if not
                // active, but both lists are still cleared.
                if (!client.isSignedIn() || (!isContactActive && !awaitingConnect)) {
                    finishEmergencyMode(ExitMethod.OTHER, null, null, null, false, ConnectionEvent.DISCONNECT)
                    receivedEmergencies.clear()
                    endedEmergencies.clear()
                } else if (awaitingConnect && isContactActive) {
                    awaitingConnect = false
                    startEmergencyContact()
                }
            }

            // With no outgoing message, a running transmit timer is cancelled; for an active
            // emergency-mode message, one 10000 ms timer starts and is not restarted while it
            // runs.
            25 -> {
                val messages = client.messageManager
                val message = messages.getSendingMessage()
                if (message == null) {
                    synchronized(lock) {
                        if (transmitTaskId != -1L) {
                            cancelTransmitTimer()
                        }
                    }
                    return
                }

                if (message.getMode() != ButtonSource.Emergency || !message.isActive()) {
                    return
                }

                synchronized(lock) {
                    if (transmitTaskId != -1L) return
                    transmitTaskId = PowerManagerImpl.get().scheduleTimer(10000L, 0L, this, "emergency transmission")
                }
            }

            158 -> {
                // Fetches the channel's active emergencies only while signed in and the channel is
                // active; ActiveEmergencyParser gets the account id to work with the result.
                if (client.isSignedIn() && isContactActive) {
                    val contact = currentContact ?: return
                    val accountName = client.getAccountId()
                    val fetcher = EmergencyFetcher(client, contact)
                    val scheduler = PowerManagerImpl.get()
                    fetcher.start(scheduler.getMainTaskQueue(), ActiveEmergencyParser(this, fetcher, accountName))
                }
            }
        }
    }

    private fun tickCountdown() {
        // The count never goes below 0; for example, 5 becomes 4, and after 0 it stays 0.
        if (countdownSeconds > 0L) {
            countdownSeconds -= 1L
        }

        client.onEvent(TimeoutEvent(countdownSeconds))
        PowerManagerImpl.get().schedule(ContactsNotifier(0, this), "outgoing emergency tick")
    }

    /**
     * Only one command is in flight: a different command arriving meanwhile is queued, while one
     * equal to the current command is started again.
     */
    private fun sendEvent(command: EmergencyCommand) {
        synchronized(eventLock) {
            val current = currentEvent
            if (current != null && current != command) {
                pendingEvents.add(command)
                return
            }
            currentEvent = command
        }

        // The sender is started outside eventLock; EmergencySendFailureTask gets the command and
        // the label "start" or "end".
        val sender = EmergencySender(client, command.channel, command.emergencyId, command.start)
        val label = if (command.start) "start" else "end"
        sender.start(null, EmergencySendFailureTask(this, sender, label, command))
    }

    /**
     * Clears the in-flight command and sends the oldest queued one, so commands go out in arrival
     * order.
     */
    private fun dequeueNextEvent() {
        val next = synchronized(eventLock) {
            currentEvent = null
            if (pendingEvents.isEmpty()) {
                return
            }
            pendingEvents.removeAt(0)
        }

        sendEvent(next)
    }

    /**
     * The state the manager's helper tasks (EmergencyAckCallback, EmergencyCleanupCallback,
     * EmergencySendFailureTask, ActiveEmergencyParser, ContactsNotifier) read and change.
     */
    companion object {
        @JvmStatic
        fun getLock(owner: EmergencyManager): Any = owner.lock

        @JvmStatic
        fun getHardwareTimerId(owner: EmergencyManager): Long = owner.hardwareTimerId

        @JvmStatic
        fun setHardwareTimerId(owner: EmergencyManager, id: Long) {
            // Helpers store -1 or a new id here; isHardwareTimerRunning and cancelHardwareTimer
            // read it.
            owner.hardwareTimerId = id
        }

        @JvmStatic
        fun getClientSession(owner: EmergencyManager): ClientSession = owner.client

        @JvmStatic
        fun getClient(owner: EmergencyManager): ClientSession = owner.client

        @JvmStatic
        fun setPendingButton(owner: EmergencyManager, button: ButtonType?) {
            // The stored button is later forwarded by request type 1 or dropped by type 2.
            owner.pendingButton = button
        }

        /** The countdown's signal: stopCountdown wakes whoever waits on it. */
        @JvmStatic
        fun getTimeoutTask(owner: EmergencyManager): WaitSignal = owner.timer

        @JvmStatic
        fun isCountingDown(owner: EmergencyManager): Boolean = owner.countingDown

        /** Seconds left in the countdown. */
        @JvmStatic
        fun getCount(owner: EmergencyManager): Long = owner.countdownSeconds

        /** Starts the countdown timer and tone (as a disconnect during a countdown does). */
        @JvmStatic
        fun restartCountdown(owner: EmergencyManager) {
            owner.onDisconnected()
        }

        /** The command in flight is done: the next queued one is sent. */
        @JvmStatic
        fun clearPending(owner: EmergencyManager) {
            owner.dequeueNextEvent()
        }

        @JvmStatic
        fun dispatchEvent(owner: EmergencyManager, command: EmergencyCommand) {
            owner.sendEvent(command)
        }

        @JvmStatic
        fun isAwaitingConnect(owner: EmergencyManager): Boolean = owner.awaitingConnect

        @JvmStatic
        fun endEmergenciesNotIn(owner: EmergencyManager, ids: ArrayList<String>) {
            // Takes `lock` itself, so callers need not hold it.
            owner.endEmergenciesNotIn(ids)
        }
    }

}
