package com.seldezo.client.core.news

import app.chatitems.HistoryStore
import app.contacts.ContactItem
import app.contacts.ContactList
import app.history.HistoryItem
import app.history.HistoryStore as HistoryManager
import com.seldezo.client.core.ConfigSet
import com.seldezo.client.core.Connection
import com.seldezo.client.core.Dispatcher
import com.seldezo.client.core.HistoryTracker
import com.seldezo.client.core.ThrottleCache
import com.seldezo.client.core.analytics.Analytics
import com.seldezo.client.core.analytics.NullAnalytics
import com.seldezo.client.core.clientstate.ClientState
import com.seldezo.client.core.events.DeliveryTarget
import com.seldezo.client.core.events.EventListener
import com.seldezo.client.core.messages.MessageBase
import com.seldezo.client.core.messages.MessageEnvironment
import com.seldezo.client.core.messages.StateListener

/**
 * Delegates to another message environment, but uses no-op analytics
 * and doesn't handle messages itself.
 */
class MessageEnvironmentWrapper(private val internalEnvironment: MessageEnvironment)
	: MessageEnvironment {

	/**
	 * A new NullAnalytics on each call, so nothing logged here reaches the wrapped environment's
	 * analytics.
	 */
	override fun getMessageLog(): Analytics = NullAnalytics()

	override fun getServerName(): String {
		return internalEnvironment.getServerName()
	}

	override fun getTimeOffset(): Long {
		return internalEnvironment.getTimeOffset()
	}

	override fun getDispatcher(): Dispatcher {
		return internalEnvironment.getDispatcher()
	}

	/**
	 * The wrapped environment's own result is returned; this wrapper adds no list of its own.
	 */
	override fun getPendingMessages(): List<*> {
		return internalEnvironment.getPendingMessages()
	}

	override fun getClientState(): ClientState {
		return internalEnvironment.getClientState()
	}

	override fun isSignedIn(): Boolean {
		return internalEnvironment.isSignedIn()
	}

	override fun isAppActive(): Boolean {
		return internalEnvironment.isAppActive()
	}

	override fun isReconnecting(): Boolean {
		return internalEnvironment.isReconnecting()
	}

	/**
	 * This wrapper holds no state of its own, so clearing state and starting or stopping sending
	 * act on the wrapped environment.
	 */
	override fun clearState() {
		internalEnvironment.clearState()
	}

	override fun startSending() {
		internalEnvironment.startSending()
	}

	override fun stopSending() {
		internalEnvironment.stopSending()
	}

	override fun getSettings(): ThrottleCache {
		return internalEnvironment.getSettings()
	}

	override fun getHistoryEvents(): List<*> {
		return internalEnvironment.getHistoryEvents()
	}

	override fun isBusy(): Boolean {
		return internalEnvironment.isBusy()
	}

	override fun isConnected(): Boolean {
		return internalEnvironment.isConnected()
	}

	override fun getEventListener(): EventListener? {
		return internalEnvironment.getEventListener()
	}

	override fun indexOf(username: String): Int {
		return internalEnvironment.indexOf(username)
	}

	override fun getStateMachine(): ConfigSet {
		return internalEnvironment.getStateMachine()
	}

	/**
	 * Every send call is forwarded with its arguments unchanged; only analytics and message
	 * handling differ from the wrapped environment.
	 */
	override fun sendAlert(type: Int, recipient: String?, status: String, notify: Boolean, persist: Boolean) {
		internalEnvironment.sendAlert(type, recipient, status, notify, persist)
	}

	override fun saveMessage(
			contact: ContactItem?,
			sender: HistoryItem?,
			code: Int,
			text: String?,
			cookie: String?,
			highPriority: Boolean
	) {
		internalEnvironment.saveMessage(contact, sender, code, text, cookie, highPriority)
	}

	override fun updateRecents(contact: ContactItem, source: DeliveryTarget) {
		internalEnvironment.updateRecents(contact, source)
	}

	override fun sendRequest(contact: ContactItem, enable: Boolean, events: StateListener) {
		internalEnvironment.sendRequest(contact, enable, events)
	}

	/**
	 * Runs on the wrapped environment's message thread, so ordering with its other work is kept.
	 */
	override fun runOnMessageThread(runnable: Runnable) {
		internalEnvironment.runOnMessageThread(runnable)
	}

	override fun sendText(recipient: String?, status: String, notify: Boolean, persist: Boolean) {
		internalEnvironment.sendText(recipient, status, notify, persist)
	}

	override fun setEnabled(enabled: Boolean): Boolean {
		return internalEnvironment.setEnabled(enabled)
	}

	/**
	 * Always false. The message is never forwarded to the wrapped environment, whatever its type.
	 */
	override fun handleMessage(message: MessageBase): Boolean {
		// Messages are not handled by this environment
		return false
	}

	override fun getHistoryTracker(): HistoryTracker {
		return internalEnvironment.getHistoryTracker()
	}

	override fun sendVoice(recipient: String?, status: String, notify: Boolean, persist: Boolean) {
		internalEnvironment.sendVoice(recipient, status, notify, persist)
	}

	override fun isBlocked(name: String): Boolean {
		return internalEnvironment.isBlocked(name)
	}

	override fun sendImage(recipient: String?, status: String, notify: Boolean, persist: Boolean) {
		internalEnvironment.sendImage(recipient, status, notify, persist)
	}

	override fun canSend(): Boolean {
		return internalEnvironment.canSend()
	}

	override fun getContacts(): ContactList {
		return internalEnvironment.getContacts()
	}

	override fun sendFile(recipient: String?, status: String, notify: Boolean, persist: Boolean) {
		internalEnvironment.sendFile(recipient, status, notify, persist)
	}

	override fun sendCommand(recipient: String?, status: String, notify: Boolean, persist: Boolean) {
		internalEnvironment.sendCommand(recipient, status, notify, persist)
	}

	override fun getAccountName(): String {
		return internalEnvironment.getAccountName()
	}

	override fun getUnreadCount(): Int {
		return internalEnvironment.getUnreadCount()
	}

	override fun isPlaying(): Boolean {
		return internalEnvironment.isPlaying()
	}

	override fun isInitialized(): Boolean {
		return internalEnvironment.isInitialized()
	}

	override fun getHistory(): HistoryStore {
		return internalEnvironment.getHistory()
	}

	override fun getConnection(): Connection? {
		return internalEnvironment.getConnection()
	}

	override fun isOnline(): Boolean {
		return internalEnvironment.isOnline()
	}

	override fun isRecording(): Boolean {
		return internalEnvironment.isRecording()
	}

	override fun isPaused(): Boolean {
		return internalEnvironment.isPaused()
	}

	override fun getHistoryStore(): HistoryManager {
		return internalEnvironment.getHistoryStore()
	}

	override fun isLocked(): Boolean {
		return internalEnvironment.isLocked()
	}
}
