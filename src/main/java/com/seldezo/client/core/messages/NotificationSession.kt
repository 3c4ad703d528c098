/*
 * Implements the message environment on top of a client session and delegates everything else to a
 * session environment. Most properties read live from the client, the config or the app globals on
 * each access. The only state kept is two restriction lists, which setRestrictionHandler fills in
 * pairs. handleMessage and setEnabled consult those lists, and sendAlert sends each message type
 * to one of five loggers that write a tagged line to the optional sink. sendRequest and
 * updateRecents gate their work on login state, retry count, existing selection and foreground
 * state.
 */
package com.seldezo.client.core.messages

import app.collections.StringUtils
import app.contacts.ContactItem
import app.contacts.ContactList
import app.history.HistoryItem
import app.history.HistoryStore
import app.history.MessageHistory
import app.chatitems.HistoryStore as ChatHistoryStore
import app.shared.Outlines
import com.seldezo.client.core.ContactSelection
import com.seldezo.client.core.Alerter
import com.seldezo.client.core.ClientSession
import com.seldezo.client.core.ConfigSet
import com.seldezo.client.core.Dispatcher
import com.seldezo.client.core.AppLog
import com.seldezo.client.core.Singletons
import com.seldezo.client.core.ThrottleCache
import com.seldezo.client.core.analytics.Analytics
import com.seldezo.client.core.clientstate.SessionEnvironment
import com.seldezo.client.core.events.DeliveryTarget
import com.seldezo.client.core.um.restriction.CommandRestrictions
import com.seldezo.client.core.um.restriction.MessageRestriction
import com.seldezo.platform.AppGlobals
import com.seldezo.platform.MediaUtils
import com.seldezo.platform.PowerManagerImpl
import com.seldezo.platform.TimeUtils

class NotificationSession(
    internal val client: ClientSession,
    private val sessionEnvironment: SessionEnvironment,
    private val sink: AppLog?
) : MessageEnvironment, SessionEnvironment by sessionEnvironment {
    /**
     * Only setRestrictionHandler adds to this list and filters, always together, so the two lists
     * stay the same length.
     */
    private val messages: MutableList<CommandRestrictions> = ArrayList()
    private val filters: MutableList<MessageRestriction> = ArrayList()

    override val timeOffset: Long
        get() = TimeUtils.getElapsedMillis()

    override val pendingMessages: List<MessageRestriction>
        get() = filters

    override val messageList: List<CommandRestrictions>
        get() = messages

    override val backgroundRunner: Dispatcher
        get() = sessionEnvironment.backgroundRunner
    /**
     * True when automatic gain is set and on. Otherwise it is false if an amplifier gain is set,
     * and else it returns the automatic gain value itself.
     */
    override val isOnline: Boolean
        get() {
            val ignore = AppGlobals.getConfig().playbackAutomaticGainEnabled()
            if (ignore.hasValue() && ignore.value as Boolean) return true
            return if (AppGlobals.getConfig().playbackAmplifierGain().hasValue()) false else ignore.value as Boolean
        }

    /**
     * Computed exactly as isOnline.
     */
    override val isPlaying: Boolean
        get() {
            val mute = AppGlobals.getConfig().playbackAutomaticGainEnabled()
            if (mute.hasValue() && mute.value as Boolean) return true
            return if (AppGlobals.getConfig().playbackAmplifierGain().hasValue()) false else mute.value as Boolean
        }

    /**
     * True if per-user volume is disabled, if automatic gain is on, or if an amplifier gain is
     * set.
     */
    override val isRecording: Boolean
        get() {
            if (AppGlobals.getConfig().disablePerUserVolume().value as Boolean) {
                return true
            } else {
                return if (AppGlobals.getConfig().playbackAutomaticGainEnabled().value as Boolean) true else AppGlobals.getConfig().playbackAmplifierGain().hasValue()
            }
        }

    override val unreadCount: Int
        get() {
            // Truncates the amplifier gain to an Int and clamps it to -40..40; for example 55
            // becomes 40 and -100 becomes -40.
            return minOf(40, maxOf(-40, (AppGlobals.getConfig().playbackAmplifierGain().value as Number).toInt()))
        }

    /** The user-interaction restriction: its controller takes commands, the handler filters messages. */
    fun setRestrictionHandler(handler: com.seldezo.platform.restrictions.RestrictionHandler) {
        // Registering the same handler twice adds it twice to both lists.
        messages.add(handler.controller)
        filters.add(handler)
    }

    override fun clearState() {
        val store = historyStore
        // No store, or not logged in, makes this a no-op; DownloadTask and ResendTask call it only
        // when notify is set.
        if (store != null && isLoggedIn) {
            store.clear()
        }
    }

    override fun startSending() {
        // startSending and stopSending each send a distinct code to the client through Outlines.
        Outlines.notifyClient(46, client)
    }

    override fun stopSending() {
        Outlines.notifyClient(87, client)
    }

    override fun indexOf(username: String): Int {
        // With per-user volume disabled, every user gets the global gain unclamped. Otherwise the
        // client's per-contact gain, given the global gain as its second argument, is clamped to
        // -40..40; for example 60 becomes 40.
        return if (AppGlobals.getConfig().disablePerUserVolume().value as Boolean) (AppGlobals.getConfig().playbackAmplifierGain().value as Number).toInt() else minOf(
            40,
            maxOf(-40, client.getContactGain(username, (AppGlobals.getConfig().playbackAmplifierGain().value as Number).toInt()))
        )
    }

    override fun isBlocked(name: String): Boolean {
        // Asks the client once the session is ready and falls back to the contact list's mute
        // state before that.
        return if (isSessionReady) client.isUserMuted(name) else contacts.isMuted(name)
    }

    override fun setEnabled(b: Boolean): Boolean {
        // Stops at the first controller whose status is active, reapplies that status only when b
        // is true, and returns true either way. Later controllers are not checked, and an empty
        // list or no active status returns false.
        for (message in messages) {
            val status = message.status
            if (status.active) {
                if (b) {
                    message.applyStatus(status)
                }
                return true
            }
        }

        return false
    }

    override fun handleMessage(message: MessageBase): Boolean {
        // any stops at the first matching filter; with no filters registered, nothing matches and
        // nothing is saved.
        val b = filters.any { it.matches(message) }

        if (b) {
            // Saves with no contact item and no history item, under a fresh id, passing the
            // message's flags, text and encryption flag to the client.
            saveMessage(message.session, null, message.flags, message.text, MessageHistory.generateId(), message.isEncrypted)
        }

        return b
    }

    override val settings: ThrottleCache
        get() = client.recentCallAlertFilter

    override val isConnected: Boolean
        get() = AppGlobals.getLazyValue().isForegroundInteractive()

    override val listener: Alerter?
        get() = AppGlobals.getContacts()
    override val contacts: ContactList
        get() = client.contactList
    override val history: ChatHistoryStore
        get() = client.recents

    override fun saveMessage(contact: ContactItem?, item: HistoryItem?, flags: Int, s: String?, s1: String?, z: Boolean) {
        client.handleTextEvent(contact, item, flags, s, s1, z)
    }

    override fun sendRequest(contact: ContactItem, z: Boolean, events: StateListener) {
        // Unless z is true, a pending login answers (true, false) at once and nothing is posted.
        if (!z && client.isLoginPending) {
            events.onStateChanged(true, false)
            return
        }

        val retries = client.maxRetries
        // A retry budget below 1 answers (false, false) without posting.
        if (retries < 1) {
            events.onStateChanged(false, false)
            return
        }

        // SendCompletion is posted to the power manager with this environment, the listener, the
        // contact and the retry count.
        PowerManagerImpl.get().post(SendCompletion(this, events, contact, retries), "offline voice ui")
    }

    override fun runOnMessageThread(runnable: Runnable) {
        client.applyToState(runnable)
    }

    override val accountName: String?
        get() = client.username

    override val channelState: ContactSelection
        get() = client.statusHolder

    override val messageLog: Analytics
        get() = Singletons.getAnalytics()

    override val historyStore: HistoryStore?
        get() = client.messageHistory

    override fun sendAlert(messageType: Int, messageId: String?, text: String, notify: Boolean, erro: Boolean) {
        // Types other than these five are dropped. Each logger sets its own tag, so type 1 logs
        // under VOICE and type 2 under ALERT.
        when (messageType) {
            1 -> sendText(messageId, text, notify, erro)
            2 -> sendVoice(messageId, text, notify, erro)
            8 -> sendImage(messageId, text, notify, erro)
            512 -> sendFile(messageId, text, notify, erro)
            4096 -> sendCommand(messageId, text, notify, erro)
        }
    }

    override fun sendText(messageId: String?, text: String, notify: Boolean, erro: Boolean) {
        var sb = StringBuilder()
        // Example: notify false, id m1 and text "sent" give "(VOICE) Audio m1 sent"; notify true
        // swaps in "Retry".
        sb.append(if (notify) "(VOICE) Retry " else "(VOICE) Audio ")
        // An empty id adds nothing, so the text follows the prefix directly.
        sb.append(if (MediaUtils.isEmpty(messageId)) "" else "" + messageId + " ")
        sb.append(text)

        // erro picks error level over info; with no sink, nothing is written.
        if (erro) sink?.logError(sb.toString()) else sink?.logInfo(sb.toString())
    }

    override fun sendVoice(messageId: String?, text: String, notify: Boolean, erro: Boolean) {
        var sb = StringBuilder()
        sb.append(if (notify) "(ALERT) Retry " else "(ALERT) Alert ")
        sb.append(if (MediaUtils.isEmpty(messageId)) "" else "" + messageId + " ")
        sb.append(text)

        if (erro) sink?.logError(sb.toString()) else sink?.logInfo(sb.toString())
    }

    override fun sendImage(messageId: String?, text: String, notify: Boolean, erro: Boolean) {
        var sb = StringBuilder()
        sb.append(if (notify) "(IMAGE) Retry " else "(IMAGE) Image ")
        // Unlike the other loggers, an empty id prints "<new>"; for example notify true and text
        // "failed" give "(IMAGE) Retry <new> failed".
        sb.append(if (MediaUtils.isEmpty(messageId)) "<new>" else messageId)
        sb.append(" ")
        sb.append(text)

        if (erro) sink?.logError(sb.toString()) else sink?.logInfo(sb.toString())
    }

    override fun sendFile(messageId: String?, text: String, notify: Boolean, erro: Boolean) {
        var sb = StringBuilder()
        // Same layout as sendText, under the LOCATION tag; reached for type 512.
        sb.append(if (notify) "(LOCATION) Retry " else "(LOCATION) Location ")
        sb.append(if (MediaUtils.isEmpty(messageId)) "" else "" + messageId!! + " ")
        sb.append(text)

        if (erro) sink?.logError(sb.toString()) else sink?.logInfo(sb.toString())
    }

    override fun sendCommand(messageId: String?, text: String, notify: Boolean, erro: Boolean) {
        var sb = StringBuilder()
        // Same layout under the TEXT tag; reached for type 4096.
        sb.append(if (notify) "(TEXT) Retry " else "(TEXT) Text message ")
        sb.append(if (MediaUtils.isEmpty(messageId)) "" else "" + messageId!! + " ")
        sb.append(text)

        if (erro) sink?.logError(sb.toString()) else sink?.logInfo(sb.toString())
    }

    override val stateMachine: ConfigSet
        get() = AppGlobals.getConfig()
    override fun updateRecents(contact: ContactItem, source: DeliveryTarget) {
        // An existing selection is never replaced; auto-selection only fills an empty one.
        if (client.selectedContact != null) {
            return
        }

        val shouldAutoSelect: Boolean
        // "always" selects when the app is in the background or the client has pending records,
        // "never" skips, and any other value selects only in the background.
        val value = AppGlobals.getConfig().activateIncoming().value as String
        if (StringUtils.compareNullSafe(value, "always") == 0) {
            shouldAutoSelect = !AppGlobals.getLazyValue().isForeground() || client.hasPendingRecords()
        } else if (StringUtils.compareText(value, "never") == 0) {
            shouldAutoSelect = false
        } else {
            shouldAutoSelect = !AppGlobals.getLazyValue().isForeground()
        }

        if (!shouldAutoSelect) {
            return
        }

        // The delivery source is passed through to the selection as given.
        client.selectContact(contact, null, null, source)
    }
}
