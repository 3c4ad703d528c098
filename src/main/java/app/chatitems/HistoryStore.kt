/*
 * Declares a persistence contract for chat history keyed by ContactItem. It has a family of insert
 * methods for messages, records, transmissions, locations, events, contacts and groups, plus flag
 * setters and lookup, existence-check and removal calls. flush is marked @WorkerThread, so callers
 * must run it off the main thread. Nearly every parameter is nullable, which leaves the handling
 * of absent items or ids to implementations.
 */
package app.chatitems

import androidx.annotation.WorkerThread
import app.collections.FlagHolder
import app.contacts.BaseTimed
import app.contacts.ChannelUser
import app.contacts.ContactItem
import app.history.ConnectionEvent

interface HistoryStore {
    /**
     * The result is nullable, so callers must handle a missing entry.
     */
    fun findEntry(item: ContactItem?, code: String?): ChatItem?
    fun listEntries(condition: Boolean): MutableList<BaseTimed>?

    @WorkerThread
    fun flush()

    fun insertLocationEvent(
        item: ContactItem?,
        timestamp: Long,
        latitude: Double,
        longitude: Double,
        title: String?,
        quality: Double,
        type: String?,
        requestId: String?
    )
    /**
     * insertMessageDetailed takes the same arguments as this method, plus a trailing
     * ConnectionEvent sequence.
     */
    fun insertMessage(item: ContactItem?, timestamp: Long, sender: ChannelUser?, message: String?, messageId: String?)
    fun insertMessageDetailed(item: ContactItem?, timestamp: Long, sender: ChannelUser?, message: String?, messageId: String?, sequence: ConnectionEvent?)
    /**
     * The four record inserts share item, timestamp and id. Each then adds a payload, a flags Int,
     * two counts or a ConnectionEvent.
     */
    fun insertRecord(item: ContactItem?, timestamp: Long, id: String?, payload: String?)
    fun insertRecordWithType(item: ContactItem?, timestamp: Long, id: String?, data: String?, flags: Int)
    fun insertRecordWithCounts(item: ContactItem?, timestamp: Long, requestId: String?, checksum: String?, accepted: Int, rowCount: Int)
    fun insertRecordWithStatus(item: ContactItem?, timestamp: Long, id: String?, info: String?, type: ConnectionEvent?)

    fun insertTransmission(
        item: ContactItem?,
        timestamp: Long, type: String?, channel: String?,
        signature: String?,
        color: Int,
        joinDate: ChannelUser?,
        freeSpaceSize: Int
    )

    fun insertTransmissionDetail(
        item: ContactItem?, timestamp: Long,
        type: String?,
        pointId: String?,
        command: String?,
        direction: ChannelUser?,
        startCode: Int
    )

    /**
     * The parameter types differ from insertLocationEvent: listId and id are Double and longitude
     * is a String, so arguments must follow this exact order.
     */
    fun insertLocationForAccount(
        item: ContactItem?, account: ChannelUser?, timestamp: Long, listId: Double, id: Double, id2: String?, latitude: Double, longitude: String?,
        message: String?
    )

    /**
     * Unlike the other inserts, timestamp here comes after item, message, priority and id.
     */
    fun insertEvent(
        item: ContactItem?, message: ChannelUser?, priority: String?, id: String?, timestamp: Long, timeSpan: String?, timeout: Int, direction: String?
    )

    fun updateStatus(item: ContactItem?, identifier: String?, value: Int)

    fun insertContact(item: ContactItem?, itemId: String?, latitude: String?, joinDate: Long, name: String?, value: Int, color: Int, entryId: String?)

    fun insertContactWithKeys(
        item: ContactItem?, itemId: String?,
        latitude: String?,
        joinDate: Long,
        name: String?,
        latitudeString: String?,
        longitudeString: String?,
        highBits: ByteArray?,
        lowBits: ByteArray?,
        orderKey: String?
    )

    fun setFlag(item: ContactItem?, key: String?, isVisible: Boolean)
    fun setFlagWithValue(item: ContactItem?, key: String?, isVisible: Boolean, status: Int)
    /**
     * This is the only method here that takes a non-null ByteArray.
     */
    fun setFlagWithData(item: ContactItem?, name: String?, isChecked: Boolean, values: ByteArray)

    /**
     * `when` is backtick-quoted because it is a Kotlin keyword. avatars is a non-null array of
     * nullable strings.
     */
    fun insertGroup(
        item: ContactItem?,
        subject: String?,
        avatars: Array<String?>,
        entity: String?,
        tags: String?,
        `when`: Int,
        extra: Int
    )

    /**
     * remove and updateKeys need a non-null ChatItem, such as one returned by findEntry, getEntry
     * or findByKey.
     */
    fun remove(item: ChatItem)
    fun updateKeys(chatItem: ChatItem, key: ByteArray?, signature: ByteArray?, item: FlagHolder?)
    fun hasEntry(item: ContactItem?): Boolean
    fun checkEntry(contactItem: ContactItem?, messageId: String?, timestamps: Int, newest: Long): Boolean
    fun getEntry(item: ContactItem?): ChatItem?

    fun deleteEntry(contactItem: ContactItem?, messageId: String?)
    fun findByKey(item: ContactItem?, requestId: String?): ChatItem?
}
