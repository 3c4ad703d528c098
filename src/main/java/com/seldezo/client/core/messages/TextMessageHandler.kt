/*
 * Handles an incoming chat message that passes the session type and author checks and the settings
 * entry update. It first records analytics and rejects a message the store reports as a duplicate.
 * It then stores a received item, writes a chat item into the history, and saves or flags text for
 * type 0 sessions. After that it may add the item as pending on the session, then notifies the
 * listener and posts a history event.
 */
package com.seldezo.client.core.messages

import app.chatitems.ChatItem
import app.collections.FlagHolder
import app.contacts.Channel
import app.contacts.User
import app.history.HistoryItem
import app.history.MessageHistory
import app.history.ReceivedItem
import app.shared.history.HistoryEvent
import com.seldezo.client.core.Logger
import com.seldezo.client.core.analytics.BasicAnalyticsEvent
import com.seldezo.client.core.analytics.EventWrapper
import com.seldezo.platform.TimeUtils

class TextMessageHandler(environment: MessageEnvironment) : BaseMessageHandler(environment) {

    /**
     * Returns false when the message is skipped or is a duplicate, and true whenever it is
     * processed, since every text branch below sets handled.
     */
    override fun handleMessage(
        message: MessageBase,
        environment: MessageEnvironment
    ): Boolean {
        val chat = message as ChatMessage
        val sessionType = chat.session.type
        var handled = false

        // Type 0 sessions always qualify; other sessions need a positive id and an author, and
        // updateEntry is not called when this is false.
        val shouldProcess = sessionType == 0 ||
            (chat.id > 0L && chat.author != null)

        if (shouldProcess && environment.settings.updateEntry(chat, true, false)) {
            Logger.logInfo("Incoming text message from ${chat.session}")

            val store = environment.historyStore
            environment.messageLog.track(
                EventWrapper(
                    BasicAnalyticsEvent("message_received").also { event ->
                        event.putProperty("type", "text")
                        val from = when {
                            chat.session.isEnabled -> "echo"
                            else -> when (chat.session.type) {
                                1,
                                3 -> "channel"
                                0 -> "user"
                                4 -> "adhoc"
                                else -> "unknown"
                            }
                        }
                        event.putProperty("from", from)
                        // Records the length of text4, or 0 when it is null.
                        event.putProperty("text_value", chat.text4?.length ?: 0)
                    }
                )
            )

            var messageId: String
            var historyItem: HistoryItem? = null

            if (store != null) {
                // A message that is already in the history is not processed again
                val isDuplicate = when (chat.session) {
                    is User -> store.addPendingEntry(chat.session.rawName, chat.text, true) != null
                    is Channel -> store.addQueuedEntry(chat.session.rawName, chat.text, true) != null
                    else -> false
                }

                if (isDuplicate) {
                    return false
                }

                val item = ReceivedItem(true, chat)
                store.addItem(item)
                historyItem = item

                // Falls back to the store's id when the new item has none; the !! throws if both
                // are null.
                messageId = item.id ?: store.getId()!!
            } else {
                messageId = MessageHistory.generateId()
            }

            val chatItem = ChatItem(
                4096,
                chat.session.key,
                chat.timestamp,
                true,
                chat.text4,
                sessionType,
                chat.session.rawName,
                chat.messageId ?: "",
                messageId
            )
            chatItem.setChannelUser(chat.author?.name)
            chatItem.setServers(null, chat.text)
            chatItem.setDtime(TimeUtils.getDeviceTimeBase())
            chatItem.setRecipientCount(chat.recipients)
            chatItem.setRecord(chat.session)
            // The chat item carries the same messageId as the store item, linking the two records.
            environment.history.updateKeys(chatItem, null, null, null)

            val text = chat.text
            if (!text.isNullOrEmpty() && sessionType == 0) {
                if (environment.isSessionReady) {
                    environment.saveMessage(chat.session, historyItem, 4096, text, messageId, false)
                    handled = true
                } else {
                    environment.history.setFlag(chat.session, messageId, false)
                    // With no store the safe call skips this, !! included; with a store
                    // historyItem was set above.
                    store?.setItemFlag(historyItem!!, false)
                    handled = true
                }
            } else {
                handled = true
            }

            // Pending handling needs a stored item, so it never runs without a history store.
            if (environment.isSessionOpen && historyItem != null) {
                val flag = FlagHolder()
                val activeChannel = environment.channelState.activeChannel
                // True when this session is not the active channel or the client is disconnected.
                val shouldAutoOpen = !chat.session.sameIdentity(activeChannel) || !environment.isConnected

                // startSending runs when addPending returns true and stopSending when it set the
                // flag, so both can run.
                if (chat.session.addPending(historyItem, flag, shouldAutoOpen)) {
                    environment.startSending()
                }
                if (flag.value) {
                    environment.stopSending()
                }
            }

            if (environment.isNotificationsEnabled && !chat.session.isVisible) {
                // Nullable listener, so nothing is sent when it is absent.
                environment.listener?.onDisconnect(chat.session, chat.author, chat.text4)
            }

            environment.messageStoreEvents.post(HistoryEvent(chat, messageId, 147))
        }

        return handled
    }
}
