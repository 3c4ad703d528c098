/*
 * Declares the history store operations: lookups by message id or kind mask, paged snapshots,
 * typed add methods for each entry kind, item updates and deletes, callback registration, and
 * per-contact state setters. The retention code in this package reads count and hasEntriesBefore
 * to decide whether to trim. It then posts tasks that call scheduleCleanupAt, scheduleCleanupHours
 * and stop.
 */
package app.history

import app.collections.FlagHolder
import app.collections.ItemList
import app.contacts.Channel
import app.contacts.ChannelUser
import app.contacts.ContactItem
import com.seldezo.client.core.messages.LocationMessage

interface HistoryStore {

    /**
     * HistoryRetentionPolicy reads this when retention is set to 0 hours. A count of 0 makes it
     * return false without posting a TrimHistoryTask.
     */
    val count: Int

    fun isLoaded(): Boolean

    fun getId(): String?

    fun stop()

    fun clear()

    /**
     * The result is nullable, so callers must handle an unknown message id. findMessage also takes
     * the direction.
     */
    fun getMessage(messageId: String): ChatMessage?

    fun findMessage(messageId: String, isIncoming: Boolean): ChatMessage?

    fun getItem(kindMask: Int, identifier: String): HistoryItem?

    fun getItemForContact(contact: ContactItem, identifier: String): HistoryItem?

    fun requestPage(
        contact: ContactItem?,
        countLimit: Int,
        olderThan: Int,
        newerThan: Int,
        senderId: String?
    ): Snapshot

    fun addTextEntry(contactId: String, text: String, isIncoming: Boolean): LocationMessage

    /**
     * Session is required here, unlike addMessage, where it may be null.
     */
    fun addSystemEntry(
        contactId: String,
        sender: ContactItem?,
        timestamp: Long,
        status: String?,
        identifier: Long,
        text: String?,
        kind: Int,
        session: ChannelUser,
        referenceId: Int
    ): SystemMessage

    fun addGroupEntry(
        contactId: String,
        sender: ContactItem?,
        timestamp: Long,
        isInProgress: Boolean,
        text: String?,
        referenceId: Int,
        clientId: Int
    ): SystemMessage

    /**
     * Call entries come back as AlertMessage, the same type addAlert returns.
     */
    fun addCallEntry(
        contactId: String,
        sender: ContactItem?,
        timestamp: Long,
        isOutgoing: Boolean,
        text: String?,
        kind: Int
    ): AlertMessage

    /**
     * Takes both a text and a separate body, plus a required session, a status and flag bits.
     */
    fun addAlert(
        contactId: String,
        sender: ContactItem?,
        timestamp: Long,
        identifier: Long,
        text: String?,
        extra: Long,
        body: String?,
        session: ChannelUser,
        status: Int,
        flags: Long
    ): AlertMessage

    /**
     * These four adders take the same contactId, text and direction. Pending and queued entries
     * come back as SystemMessage, and outgoing and incoming ones as AlertMessage.
     */
    fun addPendingEntry(contactId: String, text: String, isIncoming: Boolean): SystemMessage

    fun addQueuedEntry(contactId: String, text: String, isIncoming: Boolean): SystemMessage

    fun addOutgoingEntry(contactId: String, text: String, isIncoming: Boolean): AlertMessage

    fun addIncomingEntry(contactId: String, text: String, isIncoming: Boolean): AlertMessage

    /**
     * Both offset arrays may be null. The contact may also be null, while displayName is required.
     */
    fun addVoiceMessage(
        contact: ContactItem?,
        displayName: String,
        text: String,
        horizontalOffset: ByteArray?,
        verticalOffset: ByteArray?,
        extra: String,
        timestamp: Long,
        client: Long,
        body: String,
        status: Int,
        showText: Boolean
    ): ChatMessage

    /**
     * Contact, session, attributes, collection and identifier may be null. contactId, category,
     * refs and extras are required.
     */
    fun addMessage(
        contact: ContactItem?,
        session: ChannelUser?,
        contactId: String,
        text: String,
        attributes: Array<String>?,
        category: String,
        collection: String?,
        duration: Long,
        timestamp: Long,
        identifier: String?,
        isOutgoing: Boolean,
        refs: FlagHolder,
        offset: Long,
        client_ref_id: Int,
        status: Int,
        number: Int,
        extras: String,
        showText: Boolean
    ): ChatMessage

    /**
     * Address and displayName may be null. updateItemLocation takes the same coordinate set for an
     * existing item.
     */
    fun addLocationMessage(
        timestamp: Long,
        isOutgoing: Boolean,
        contact: ContactItem?,
        latitude: Double,
        longitude: Double,
        address: String?,
        accuracy: Double,
        displayName: String?
    ): LocationMessage

    fun addItem(item: HistoryItem)

    /**
     * Unlike addItem and removeItem, this method accepts null.
     */
    fun updateItem(item: HistoryItem?)

    fun removeItem(item: HistoryItem)

    fun setItemFlag(item: HistoryItem, value: Boolean)

    fun setItemFlagWithState(item: HistoryItem, isEnabled: Boolean, refs: Int)

    fun setItemStatus(item: HistoryItem, status: Int)

    fun updateItemLocation(
        item: HistoryItem,
        latitude: Double,
        longitude: Double,
        address: String?,
        accuracy: Double,
        displayName: String?
    )

    /**
     * These updaters take a ChatMessage rather than any HistoryItem.
     */
    fun updateItemStatus(item: ChatMessage, status: Int, errorMessage: String?, displayName: String?)

    fun updateItemText(item: ChatMessage, text: String?)

    fun updateItemData(item: ChatMessage, time: ByteArray, area: ByteArray)

    fun updateItemRecipients(
        item: ChatMessage,
        size: Array<String>,
        text: String,
        secondaryText: String?,
        status: Int,
        client_recipients: Int
    )

    fun canDeleteItem(item: HistoryItem, userFlag: Int, flagMask: Long): Boolean

    fun isItemVisible(value: Int, key: ContactItem?, isVisible: Int): Boolean

    /**
     * HistoryRetentionPolicy passes a cutoff in device-time milliseconds; for 24 hours of
     * retention that is now minus 86,400,000. A true result makes it post a TrimBeforeTask with
     * the same cutoff.
     */
    fun hasEntriesBefore(client_id: Long): Boolean

    /**
     * Called from TrimBeforeTask with that cutoff and the caller's Runnable, which may be null.
     */
    fun scheduleCleanupAt(timestamp: Long, onComplete: Runnable?)

    /**
     * Called from TrimHistoryTask with hours set to -1 and a StopTask that calls stop on this
     * store. This happens when retention is 0 hours and count is non-zero.
     */
    fun scheduleCleanupHours(hours: Int, onComplete: Runnable?)

    fun deleteByChannel(channel: Channel, contactId: String)

    fun deleteByChannelFor(channel: Channel, contactId: String, user: ChannelUser?)

    fun deleteItems(channel: Channel, items: Array<String>)

    fun deleteItemsBefore(channel: Channel, items: Array<String>, user: ChannelUser?, client: Long)

    fun markDeleted(channel: Channel, items: Array<String>)

    /**
     * ItemCallback receives one HistoryItem. Both registration and removal accept null.
     */
    fun setListener(callback: ItemCallback?)

    fun removeListener(callback: ItemCallback?)

    fun setObserver(callback: CacheEntry?)

    fun setUpdateHandler(callback: CacheRecord?)

    fun runOnUpdate(filterCallback: ItemList?, r: Runnable?)

    fun runForContact(contact: ContactItem?, r: Runnable?)

    /**
     * Most contact state setters come in pairs, where the At variant adds an explicit timestamp.
     * The WithState variants add a required ConnectionEvent.
     */
    fun setContactHistory(contact: ContactItem?, text: ChannelUser?, value: String?)

    fun setContactHistoryAt(
        contact: ContactItem?,
        user: ChannelUser?,
        text: String?,
        value: String?,
        timestamp: Long
    )

    fun setContactHistoryWithState(
        contact: ContactItem?,
        user: ChannelUser?,
        client_id: String?,
        text: String?,
        timestamp: Long,
        status: ConnectionEvent
    )

    fun setContactHistoryFlag(contact: ContactItem?, user: ChannelUser?, flagMask: String?, value: Boolean)

    fun setContactHistoryFlagAt(
        contact: ContactItem?,
        user: ChannelUser?,
        flagField: String?,
        value: Boolean,
        timestamp: Long
    )

    fun setContactHistoryNotify(contact: ContactItem?, user: ChannelUser?, field: String?, value: Boolean)

    fun setContactHistoryNotifyAt(
        contact: ContactItem?,
        user: ChannelUser?,
        uri: String?,
        value: Boolean,
        timestamp: Long
    )

    fun setContactHidden(contact: ContactItem?, user: ChannelUser?, flag: String?, value: Boolean)

    fun setContactPinned(contact: ContactItem?, flag: String?, value: Boolean)

    fun setContactArchived(contact: ContactItem?, flag: String?, value: Boolean)

    fun setContactArchivedAt(contact: ContactItem?, flag: String?, value: Boolean, timestamp: Long)

    fun removeContactHistory(contact: ContactItem?, value: String?)

    fun updateContactName(contact: ContactItem?, current: String?, value: String?, dialpadId: Long)

    fun updateContactNameWithState(
        contact: ContactItem?,
        current: String?,
        text: String?,
        client_id: Long,
        status: ConnectionEvent
    )

    fun setContactMuted(contact: ContactItem?, flagField: String?, flagValue: Boolean)

    fun setContactMutedAt(contact: ContactItem?, flagField: String?, flagValue: Boolean, timestamp: Long)
}
