/*
 * Gathers what message handlers use while processing one message: contact and history stores,
 * analytics, the listener, connection and channel state, and the send, save and alert operations.
 * Handlers in this package receive it as a parameter. They read stores and state from it, then
 * call saveMessage, startSending and stopSending on it in the order their own logic needs.
 */
package com.seldezo.client.core.messages

import app.chatitems.HistoryStore as ChatHistoryStore
import app.contacts.ContactItem
import app.contacts.ContactList
import app.history.HistoryItem
import app.history.HistoryStore
import com.seldezo.client.core.ContactSelection
import com.seldezo.client.core.Alerter
import com.seldezo.client.core.ConfigSet
import com.seldezo.client.core.ThrottleCache
import com.seldezo.client.core.analytics.Analytics
import com.seldezo.client.core.clientstate.ClientStateHolder
import com.seldezo.client.core.events.DeliveryTarget

interface MessageEnvironment : ClientStateHolder {
    fun clearState()

    val settings: ThrottleCache
    val stateMachine: ConfigSet
    val contacts: ContactList
    val history: ChatHistoryStore
    /**
     * Null when there is no history store; handlers then use MessageHistory.generateId for ids,
     * skip duplicate and existing-item checks, and pass a null history item on.
     */
    val historyStore: HistoryStore?
    val messageLog: Analytics
    /**
     * Nullable, so handlers call it through a safe call and notifications are silently skipped
     * when it is absent.
     */
    val listener: Alerter?
    val isConnected: Boolean
    val timeOffset: Long
    val pendingMessages: List<*>
    val messageList: List<*>
    /** Voice is played as it arrives (set by the ignore and gain settings). */
    val isOnline: Boolean

    val isRecording: Boolean

    val accountName: String?
    fun sendAlert(alertType: Int, type: String?, contactId: String, playSound: Boolean, forceScreen: Boolean)
    /**
     * Both shown handlers pass the message text as contactId and the history message id as name,
     * with isVisible false.
     */
    fun saveMessage(session: ContactItem?, historyItem: HistoryItem?, type: Int, contactId: String?, name: String?, isVisible: Boolean)
    fun sendRequest(session: ContactItem, efficient: Boolean, callback: StateListener)
    fun handleMessage(message: MessageBase): Boolean
    fun runOnMessageThread(runnable: Runnable)
    val isPlaying: Boolean
    val unreadCount: Int
    fun indexOf(channel: String): Int
    /**
     * Handlers compare activeChannel with the message session through sameIdentity to decide the
     * third addPending argument.
     */
    val channelState: ContactSelection
    fun sendText(sender: String?, target: String, force: Boolean, requested: Boolean)
    fun sendImage(sender: String?, target: String, force: Boolean, requested: Boolean)
    fun sendFile(sender: String?, target: String, force: Boolean, requested: Boolean)
    fun sendVoice(sender: String?, target: String, force: Boolean, requested: Boolean)
    fun sendCommand(sender: String?, target: String, force: Boolean, requested: Boolean)
    /**
     * Called by handlers when a session's addPending returns true; stopSending may follow straight
     * after for the same message.
     */
    fun startSending()
    fun stopSending()
    fun updateRecents(contact: ContactItem, update: DeliveryTarget)
    fun isBlocked(contact: String): Boolean
    fun setEnabled(enabled: Boolean): Boolean

    /**
     * Channel images are taken whatever the channel allows: a session without a server
     * (ClientSession.isOfflineAllowed) has no channel settings to go by.
     */
    fun allowsChannelImages(): Boolean = com.seldezo.platform.AppGlobals.network?.isOfflineAllowed ?: false
}
