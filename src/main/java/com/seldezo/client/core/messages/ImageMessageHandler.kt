/*
 * Records a received image message in history and then schedules delivery work on the message
 * thread. It first logs an analytics event. It then creates or reuses a history item: at once when
 * there is no caption, or in an image-loader callback when a captioned image is new. The
 * message-thread block updates the item's text, status or recipients and passes the message to the
 * loader or clears its flags. It rechecks the user, the contact and the store first, because these
 * can change before the block runs. The pending state found at the end is copied to the optional
 * flag.
 */
package com.seldezo.client.core.messages

import com.seldezo.client.core.AppLog
import app.chatitems.ChatItem
import app.collections.FlagHolder
import app.history.ChatMessage
import app.history.ItemFactory
import app.history.MessageHistory
import app.history.MessageItemFactory
import com.seldezo.client.core.analytics.EventWrapper
import com.seldezo.platform.TimeUtils

@ExperimentalUnsignedTypes
class ImageMessageHandler @JvmOverloads constructor(
    environment: MessageEnvironment?,
    private val imageLoader: MessageHandler,
    private val flag: FlagHolder? = null,
    private val sourceTag: String? = null,
    private val historyItemFactory: ItemFactory = MessageItemFactory.instance
) : BaseMessageHandler(environment) {
    /**
     * Returns false only when a captioned image already has a history entry; otherwise returns
     * true.
     */
    public override fun handleMessage(message: MessageBase, environment: MessageEnvironment): Boolean {
        val imageMessage = message as ImageMessageData
        val messageLog = environment.messageLog
        val from = imageMessage.session
        // Classifies the sender: an enabled session counts as echo, types 1 and 3 as channel, 0 as
        // user, 4 as adhoc, and anything else as unknown.
        messageLog.send(EventWrapper(AppLog.createEvent("message_received", "type", "image").also {
            it.putProperty("from", when {
                from?.isEnabled == true -> "echo"
                from?.type == 1 || from?.type == 3 -> "channel"
                from?.type == 0 -> "user"
                from?.type == 4 -> "adhoc"
                else -> "unknown"
            })
        }))
        val history = environment.historyStore
        val existingMessage = if (history != null) history.getMessage(imageMessage.text) else null
        // The thread block reads this flag, but it is set only after the block has been handed
        // over, so the value seen there depends on when the message thread runs the block.
        val pending = FlagHolder(false)
        var historyItem: ChatMessage? = existingMessage
        // Stores the message unless it arrived in a channel from the current account.
        if (history != null && (imageMessage.channel == null || imageMessage.author?.sameName(environment.accountName) != true)) {
            val caption = imageMessage.caption

            if (caption.isNullOrEmpty()) {
                historyItem = historyItemFactory.create(imageMessage, null)
                history.addItem(historyItem)
            } else if (existingMessage == null) {
                // The history item is created only after the bitmap arrives, so historyItem stays
                // null on this path.
                imageLoader.onPrompt(caption) { bitmapData: ByteArray ->
                    val item = historyItemFactory.create(imageMessage, bitmapData)
                    history.addItem(item)
                    val historyImageMessage = ChatItem(8, from.key, imageMessage.timeMillis, true, imageMessage.text5?.toString(), from.type, from.rawName, imageMessage.messageId ?: "", item.id)
                    historyImageMessage.setAuthor(imageMessage.author)
                    historyImageMessage.setSubchannel(imageMessage.role)
                    historyImageMessage.setChannelUser(imageMessage.targetUser)
                    historyImageMessage.setServers(imageMessage.serverAddresses, imageMessage.text)
                    historyImageMessage.setSource(imageMessage.source)
                    historyImageMessage.setTts(imageMessage.timestamp3)
                    imageMessage.contentType
                    historyImageMessage.setDtime(TimeUtils.getDeviceTimeBase())
                    historyImageMessage.setRecord(from)
                    environment.history.updateKeys(historyImageMessage, bitmapData, bitmapData, null)
                    environment.history.updateStatus(from, item.id, 1)
                    val sc = FlagHolder(false)
                    // Queues the item and asks to defer it when its contact is not the active
                    // channel or the environment is offline; a true result starts sending, and a
                    // set sc stops it.
                    if (from.addPending(item, sc, !from.sameIdentity(environment.channelState.activeChannel) || !environment.isConnected)) {
                        environment.startSending()
                    }
                    if (sc.value) {
                        environment.stopSending()
                    }
                }
            } else {
                return false
            }
        }
        // A stored message that has no item yet and an approval state of 2 only raises the flag
        // and skips all thread work.
        if (history != null && historyItem == null && imageMessage.approvalState == 2) {
            flag?.setValue(true)
        } else {
            // The user id is captured so the thread block can drop its work if the user changed in
            // the meantime.
            val uid = environment.currentUserId
            val id =
                if (historyItem != null) {
                    historyItem.id
                } else {
                    history?.getId() ?: MessageHistory.generateId()
                }
            environment.runOnMessageThread {
                if (uid != environment.currentUserId) {
                    return@runOnMessageThread
                }
                val contact = environment.contacts.find(from)
                if (contact == null || !contact.canReceive()) {
                    return@runOnMessageThread
                }
                // If the history store was replaced before the block runs, the captured item is
                // ignored.
                val sameStore = environment.historyStore === history
                val hi = if (sameStore) historyItem else null
                if (hi != null) {
                    if (imageMessage.isReview) {
                        if (!pending.value) {
                            history?.updateItemText(hi, sourceTag)
                        }
                    } else {
                        val attempts = hi.attemptCount
                        // While the attempt count is 1 or 2, only approval state 1 updates the
                        // status.
                        if (imageMessage.approvalState == 1 || (attempts != 1 && attempts != 2)) {
                            history?.updateItemStatus(hi, imageMessage.approvalState,
                                imageMessage.reviewedBy,
                                imageMessage.vid)
                        }
                    }
                }
                // The work below runs only without a history store, or for an item whose weight is
                // not 1.
                if (history == null || (hi != null && hi.weight != 1)) {
                    if (hi == null || hi.state != 1) {
                        if (pending.value) {
                            return@runOnMessageThread
                        }
                    }
                    if (hi != null && hi.state == 1) {
                        history?.updateItemRecipients(hi, imageMessage.serverAddresses, imageMessage.text, imageMessage.contentType, hi.weight, 0)
                    }
                    if (hi == null || hi.weight != 1) {
                        if (environment.usesTransport) {
                            imageLoader.onContactMessage(imageMessage,
                                (imageMessage as MessageBase).session,
                                hi,
                                hi == null || hi.weight == 0,
                                id,
                                false)
                        } else {
                            // Without a transport, the entry and the item are marked with false
                            // and -1 instead of being sent.
                            environment.history.setFlagWithValue(contact, id, false, -1)
                            if (hi != null && history != null) {
                                history.setItemFlagWithState(hi, false, -1)
                            }
                        }
                    }
                }
            }
            // Without an item of its own, the state is read from the environment's history entry
            // for the same image id.
            val hi = if (historyItem == null) environment.history.findEntry(from,
                imageMessage.text) else null
            val state = if (historyItem != null) historyItem.state else if (hi != null) hi.status else
                0
            // States 3 and 4 count as pending; for example, an entry with status 3 sets both
            // pending and the flag to true.
            pending.setValue(state == 3 || state == 4)
            flag?.setValue(pending.value)
        }
        return true
    }
}
