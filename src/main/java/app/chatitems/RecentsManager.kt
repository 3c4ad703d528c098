/*
 * Keeps each account's list of recent chat items, newest at the front. It saves the list as a JSON
 * array in AppStorage and runs a background pump that writes, reads and deletes the image files
 * tied to image items. An item is found through indexById, which maps an item id to its sequence,
 * and a binary search over the list then turns that sequence into a position; front inserts,
 * reloads and reindexing keep sequences ascending from front to back. The HistoryStore insert and
 * update methods each build or locate an item, then either go through updateKeys or change a
 * status in place, and finally notify the single ChatItemListener. Image work never runs under the
 * list lock: callers add entries to pendingWork and adjust imagePumpQueue while holding the items
 * lock, then wake imageWaiter after releasing it, and runImageLoop drains those entries.
 * loadForAccount has to run first, because it sets the storage key and creates the queue, pending
 * list, flag and signal the pump needs.
 */
package app.chatitems

import androidx.annotation.WorkerThread

import app.contacts.AdhocConversation
import app.contacts.BaseTimed
import app.contacts.Channel
import app.contacts.ChannelUser
import app.contacts.ContactItem
import app.contacts.Group
import app.contacts.User
import app.history.Callback
import app.history.ConnectionEvent
import app.history.HistoryItem
import app.history.MessageHistory
import app.picture.cache.PendingIndex
import app.picture.cache.RefCounted
import app.collections.BackgroundTask
import app.collections.FlagHolder
import app.collections.ItemList
import app.collections.StringUtils
import app.collections.WaitSignal

import com.seldezo.client.accounts.AccountImpl
import com.seldezo.client.core.ClientSession
import com.seldezo.client.core.Logger
import com.seldezo.platform.ObjectList
import com.seldezo.platform.ServiceLocator
import com.seldezo.platform.AppStorage
import com.seldezo.platform.Strings
import com.seldezo.platform.TimeUtils

import java.util.ArrayList
import java.util.Arrays
import java.util.Collections
import java.util.Hashtable
import java.util.LinkedHashSet

import org.json.JSONArray
import org.json.JSONException

/**
 * The shared state below is read and changed while synchronized on items. The pump takes the same
 * lock whenever it edits imagePumpQueue, and it takes pendingWork's own lock only to pop one
 * entry.
 */
class RecentsManager(private var client: ClientSession) : HistoryStore {
    /**
     * Recent items with the newest first. updateKeys and reloadItems trim it to maxListSize. Its
     * order must match ascending sequence, or indexOfKey's binary search misses items.
     */
    private val items = ArrayList<ChatItem>()
    /**
     * Maps an item id to that item's sequence, not to its list position; indexOfKey turns the
     * sequence into a position. Hashtable rejects null keys and null values.
     */
    private val indexById = Hashtable<String, Int>()
    /**
     * A reused probe that only carries a sequence into Collections.binarySearch. Because one
     * instance is shared, indexOfKey may run only while items is locked, which is true of every
     * caller here.
     */
    private val searchKey = ChatItem(0, null, 0L, false, null, 0, null, null, null)
    /**
     * Goes up on structural changes to items. reloadItems reads it before and after resolving
     * contacts, and a difference tells it that the list was edited in between.
     */
    private var version: Long = 0
    /**
     * The sequence for the next item put at the front: 0 when the list is empty, otherwise one
     * below every sequence in use. Example: after reindexing, three items hold 0, 1 and 2 and
     * nextRank is -1; the next two front inserts get -1 and -2.
     */
    private var nextRank: Int = 0
    private var username: String? = ""
    private var server: String? = ""
    /**
     * The account key from AccountImpl.accountKey. It is part of the stored image name prefix and
     * is handed to the pump task.
     */
    private var accountId: String? = ""
    /**
     * When set, reloadItems and findRecent may match an item of type 1 against type 3, or type 3
     * against type 1, when the direct lookup fails.
     */
    private var includeLegacy = false
    /**
     * The AppStorage key of the saved JSON list. Empty means no account is loaded, and save then
     * writes nothing.
     */
    private var storageKey: String? = ""
    /**
     * The requested pump state; updateImageThread brings the running task in line with it.
     */
    private var paused: Boolean = false
    /**
     * A cache of loaded images, keyed by history id. addEntryFromStore checks it before queuing a
     * file read.
     */
    private var fileLoader: PendingIndex = PendingIndex()
    /**
     * Image items whose files exist in storage, sorted by ChatItem.comparator so findIndexIn can
     * binary search them. Items at its tail with sequence Long.MAX_VALUE are waiting for the pump
     * to delete their files.
     */
    private var imagePumpQueue: ItemList? = null
    /**
     * The current pump's stop flag. While paused it stays set to true, which lets a later resume
     * start a new task; only stopImageThread sets it to null.
     */
    private var imageStopFlag: FlagHolder? = null
    /**
     * The signal the pump sleeps on. Producers call wakeAll on it after releasing the items lock.
     */
    private var imageWaiter: WaitSignal? = null
    private var imageThread: BackgroundTask? = null
    /**
     * The pump's FIFO work list: ChatItemHolder entries delete files, OutgoingChatItem entries
     * read and send a file, and ChatItemPayload entries write files.
     */
    private var pendingWork: ItemList? = null
    /**
     * Told through onUpdate only by removeRecent. LinkedHashSet keeps registration order and
     * ignores a listener added twice.
     */
    private var listeners: MutableSet<HistoryListener> = LinkedHashSet<HistoryListener>()
    private var listener: ChatItemListener? = null

    companion object {
        /**
         * The cap of 100 that applies both to the item list and to the image queue.
         */
        private val maxListSize: Int
            get() = 100
    }

    /**
     * Brings the pump in line with paused. Pausing sets the stop flag and wakes the thread.
     * Resuming gives a fresh stop flag to a new task on the existing queue and pending list.
     * Returns true only when the thread was stopped or started, and does nothing before
     * loadForAccount has created the queue.
     */
    private fun updateImageThread(): Boolean {
        val queue = imagePumpQueue
        if (queue != null) {
            if (paused) {
                if (imageThread != null) {
                    // The flag is set before the wake so the loop sees it as soon as awaitSignal
                    // returns. The old task object is dropped, not joined.
                    imageStopFlag!!.setValue(true)
                    imageWaiter!!.wakeAll()
                    imageThread = null
                    ServiceLocator.getLogger().logWarning("(RECENTS) Pausing image thread")
                    return true
                }
            } else if (imageThread == null) {
                val id = accountId
                val pending = pendingWork
                // A non-null imageStopFlag marks a pump that was paused rather than stopped.
                // stopImageThread sets it to null, so a stopped pump starts again only after
                // loadForAccount makes a new flag.
                val stopFlag = if (imageStopFlag != null) FlagHolder() else null
                val waiter = imageWaiter
                if (waiter != null && stopFlag != null) {
                    stopFlag.setValue(false)
                    imageStopFlag = stopFlag
                    imageThread =
                        ProfileLoadTask(this, "Recent image pump", id, stopFlag, waiter, queue, pending).also {
                            it.start()
                        }
                    ServiceLocator.getLogger().logWarning("(RECENTS) Resuming image thread")
                    return true
                }
            }
        }
        return false
    }

    /**
     * Tears the pump down fully: it signals stop, wakes the thread, empties the queue and pending
     * list and drops them. Queued writes are lost. Since the fields become null, updateImageThread
     * cannot restart until loadForAccount recreates them. Both callers hold the items lock.
     */
    private fun stopImageThread() {
        val stopFlag = imageStopFlag
        if (stopFlag != null) {
            stopFlag.setValue(true)
            imageStopFlag = null
        }
        val waiter = imageWaiter
        if (waiter != null) {
            waiter.wakeAll()
            imageWaiter = null
        }
        val queue = imagePumpQueue
        if (queue != null) {
            queue.reset()
            imagePumpQueue = null
        }
        val pending = pendingWork
        if (pending != null) {
            pending.reset()
            pendingWork = null
        }
        if (imageThread != null) {
            imageThread = null
            ServiceLocator.getLogger().logWarning("(RECENTS) Stopping image thread")
        }
    }

    /**
     * Renumbers sequences 0 to n-1 in list order and rebuilds indexById to match. updateKeys calls
     * it when nextRank reaches Int.MIN_VALUE. Afterwards nextRank is -1, so the next front insert
     * sorts before sequence 0.
     */
    private fun reindexItems() {
        indexById.clear()
        for (n in items.indices) {
            val item = items[n]
            item.setSequence(n.toLong())
            indexById[item.getId()] = n
        }
        nextRank = if (items.isNotEmpty()) -1 else 0
    }

    /**
     * Calls onConnected on the listener. It is used after the list's membership or order changes.
     */
    private fun notifyListenerChanged() {
        val current = listener
        if (current != null) {
            current.onConnected()
        }
    }

    /**
     * Calls onCleared and then onClosed on the listener. It is used after an item's status or
     * counts change in place.
     */
    private fun notifyListenerUpdated() {
        val current = listener
        if (current != null) {
            current.onCleared()
            current.onClosed()
        }
    }

    fun removeListener(historyListener: HistoryListener) {
        listeners.remove(historyListener)
    }

    /**
     * True when any recent item exists or, failing that, when the contact store holds an offline
     * AdhocConversation. It locks items and then the contact list, releasing the first before
     * taking the second.
     */
    fun hasItems(): Boolean {
        synchronized(items) {
            if (!items.isEmpty()) {
                return true
            }
        }

        // With no contact list, only the item check above counts.
        val contacts = client.getContactStore().getContacts() ?: return false
        synchronized(contacts) {
            for (n in 0 until contacts.size) {
                val contact = contacts.get(n) as ContactItem
                if (contact is AdhocConversation && !contact.isOnline()) {
                    return true
                }
            }
            return false
        }
    }

    /**
     * Forgets the account. storageKey becomes empty, so save returns false, and the reset username
     * means the next loadForAccount call reloads from storage.
     */
    fun clear() {
        synchronized(items) {
            storageKey = ""
            username = ""
            server = ""
            includeLegacy = false
            accountId = ""
            items.clear()
            version = 0L
            indexById.clear()
            nextRank = 0
            this.stopImageThread()
        }
    }

    /**
     * A null contact is ignored; otherwise the work goes through deleteImageEntry using the
     * contact's key.
     */
    fun markDeletedFor(contact: ContactItem?, historyId: String?) {
        if (contact != null) {
            this.deleteImageEntry(contact.getKey(), historyId)
        }
    }

    /**
     * Builds the JSON under the lock but writes to AppStorage outside it, so list updates are not
     * held up by storage. Items whose toJson returns null are left out. Returns false only when no
     * account is loaded.
     */
    fun save(): Boolean {
        var json: String? = null
        var key: String? = null
        synchronized(items) {
            if (!Strings.isEmpty(storageKey)) {
                val array = JSONArray()
                key = storageKey
                for (item in items) {
                    val obj = item.toJson()
                    if (obj != null) {
                        array.put(obj)
                    }
                }
                json = array.toString()
            }
        }
        val data = json
        return if (data != null) {
            AppStorage.getInstance().putString(key, data)
            true
        } else {
            false
        }
    }

    /**
     * Picks the item with the smallest delay that RetentionBuckets gives for its age. On a tie the
     * earlier item in the list wins, because the comparison is strict. The latest adhoc
     * conversation replaces that item only when its own delay is strictly smaller and it does not
     * have the same status as the item's record.
     */
    fun getAdhocOrDefault(handleAdhoc: Boolean): BaseTimed? {
        var best: ChatItem? = null
        // The adhoc lookup runs before the items lock is taken.
        val adhoc: AdhocConversation? = if (handleAdhoc) client.getContactStore().findLatestAdhoc() else null
        var bestDelay = Long.MAX_VALUE
        synchronized(items) {
            for (item in items) {
                val delay = RetentionBuckets.getBucketDelay(TimeUtils.getDeviceTimeBase() - item.timeMillis)
                if (bestDelay > delay) {
                    best = item
                    bestDelay = delay
                }
            }
        }

        // With no items, the adhoc conversation is returned, which may be null.
        val found = best ?: return adhoc
        return if (adhoc != null && !adhoc.hasSameStatus(found.getRecord())) {
            val adhocDelay = RetentionBuckets.getBucketDelay(TimeUtils.getDeviceTimeBase() - adhoc.timeMillis)
            if (adhocDelay >= bestDelay) found else adhoc
        } else {
            found
        }
    }

    fun clearFileLoader() {
        fileLoader.clear()
    }

    fun setListener(chatItemListener: ChatItemListener?) {
        this.listener = chatItemListener
    }

    fun addListener(historyListener: HistoryListener) {
        listeners.add(historyListener)
    }

    /**
     * Switches to an account's saved recents and image files. Returns false only for an empty
     * name. For the account already loaded it returns true and changes nothing. Storage is read
     * and parsed before the lock is taken, and stray files are deleted after it is released.
     */
    fun loadForAccount(name: String?, serverName: String?, legacy: Boolean): Boolean {
        if (Strings.isEmpty(name)) {
            return false
        }
        var same = false
        synchronized(items) {
            // An account counts as the same one when the name matches under ContactItem.namesEqual
            // and the server matches null-safely.
            same = ContactItem.namesEqual(username, name) && StringUtils.compareNullSafe(server, serverName) == 0
        }

        if (!same) {
            // The cache is cleared so images from the previous account are not served.
            fileLoader.clear()
            val id = AccountImpl.accountKey(name, serverName)
            val key = AccountImpl.accountKeyFor(name, serverName, "recents")
            val storage = AppStorage.getInstance()
            val raw = storage.getRawString(key)
            var excess: ItemList? = null
            var array: JSONArray? = null
            if (!Strings.isEmpty(raw)) {
                // If parsing fails, the error is logged and the account starts with an empty list.
                array = try {
                    JSONArray(raw)
                } catch (e: JSONException) {
                    Logger.logWarning("(RECENTS) Error parsing recents $e")
                    null
                }
            }

            // Every saved image name for this account begins with this prefix.
            val names: Array<String?>? = storage.getStringArray(RecentImageNames.prefix + "-" + id + "-")
            synchronized(items) {
                accountId = id
                username = name
                server = serverName
                includeLegacy = legacy
                storageKey = key
                items.clear()
                version = 0L
                indexById.clear()
                nextRank = 0
                // The old pump is stopped before the new flag, signal, queue and pending list are
                // created for this account.
                this.stopImageThread()
                imageStopFlag = FlagHolder()
                imageWaiter = WaitSignal()
                val queue: ItemList = ObjectList()
                imagePumpQueue = queue
                val pending: ItemList = ObjectList()
                pendingWork = pending
                if (array != null) {
                    var index = 0
                    for (n in 0 until array.length()) {
                        val item = ChatItem.fromJson(array.optJSONObject(n))
                        // Entries that fromJson rejects and duplicate ids are skipped. index
                        // counts only the kept items, so sequences run from 0 with no gaps.
                        if (item != null && indexById[item.getId()] == null) {
                            item.setSequence(index.toLong())
                            indexById[item.getId()] = index
                            items.add(item)
                            version += 1L
                            index++
                        }
                    }
                }
                // A loaded list has sequences 0 and up, so the next front insert starts at -1.
                nextRank = if (items.isEmpty()) 0 else -1
                if (names != null) {
                    // After sorting, the pair check only needs to look at the following name.
                    Arrays.sort(names)
                    // A JVM monitor can be entered again by the thread that holds it, so this
                    // inner block adds nothing to the outer lock.
                    synchronized(items) {
                        // Match stored image files (and their paired second file) to loaded items
                        var n = 0
                        while (n < names.size) {
                            val fileName = names[n]!!
                            // Names not matched here stay non-null and are deleted as invalid once
                            // the lock is released.
                            if (RecentImageNames.isValidName(fileName, false)) {
                                val time = RecentImageNames.parseTimestamp(fileName)
                                val contactId = RecentImageNames.parseContactId(fileName)
                                val historyId = RecentImageNames.parseHistoryId(fileName)
                                var pair: String? = null
                                if (n < names.size - 1) {
                                    val next = names[n + 1]!!
                                    pair = next
                                    // The next name is taken as the pair only if it is a valid
                                    // second-file name for the same timestamp, contact and
                                    // history id.
                                    if (!RecentImageNames.isValidName(next, true) || (time != RecentImageNames.parseTimestamp(
                                            next
                                        ) || contactId != RecentImageNames.parseContactId(
                                            next
                                        ) || historyId != RecentImageNames.parseHistoryId(next))
                                    ) {
                                        pair = null
                                    }
                                }

                                // The contact id taken from the file name is used as the key for
                                // the lookup.
                                val index = this.indexOfKey(contactId)
                                if (index >= 0) {
                                    val item = items[index]
                                    // A file set is kept only when its timestamp equals the item's
                                    // time and the item's status is not 5. Its names are then set
                                    // to null so they are not deleted.
                                    if (item.getTime() == time && item.getStatus() != 5) {
                                        queue.add(item)
                                        names[n] = null
                                        if (pair != null) {
                                            // Steps past the pair so it is not checked again as a
                                            // first file.
                                            n++
                                            names[n] = null
                                        }
                                    }
                                }
                            }
                            n++
                        }
                    }

                    // Sorting here lets findIndexIn binary search the queue from now on.
                    queue.sort(ChatItem.comparator())
                    // Example: 103 matched items leave the first 100 in comparator order in the
                    // queue. The last 3 are taken out, and their 6 names, two per item, are
                    // collected for deletion after the lock.
                    if (queue.size > maxListSize) {
                        val removed: ItemList = ObjectList()
                        excess = removed
                        removed.trimTo((queue.size - maxListSize) * 2)
                        var n = queue.size - 1
                        while (n >= maxListSize) {
                            val item = queue.get(n) as ChatItem
                            queue.remove(n)
                            removed.add(
                                RecentImageNames.buildName(id, item.getTime(), item.getId(), item.getHid(), false)
                            )
                            removed.add(
                                RecentImageNames.buildName(id, item.getTime(), item.getId(), item.getHid(), true)
                            )
                            Logger.logWarning("(RECENTS) Deleting excess image that belongs to " + item.getId())
                            n--
                        }
                    }
                }

                // Starts the pump on the new queue unless paused is set.
                this.updateImageThread()
            }

            // Storage removals run outside the items lock.
            if (names != null) {
                for (n in names.indices) {
                    val fileName = names[n]
                    if (fileName != null) {
                        Logger.logWarning("(RECENTS) Deleting invalid image $fileName")
                        storage.remove(fileName)
                    }
                }
            }

            val removed = excess
            if (removed != null) {
                for (n in 0 until removed.size) {
                    storage.remove(removed.get(n) as String)
                }
            }
        }

        return true
    }

    /**
     * Counts another attempt for the item whose history id matches. The count carries on from
     * getRecipientTotal only when status is 0 and transmit matches, or when transmit is -1, which
     * also keeps the stored transmit; any other case restarts at 0. Returns true after resetting
     * status to 0. Example: with a limit of 3, status 0, total 2 and increment set, count is 3, so
     * updateCount runs and false is returned.
     */
    fun incrementMissed(contact: ContactItem?, historyId: String?, increment: Boolean, transmit: Int): Boolean {
        if (contact != null && !Strings.isEmpty(historyId)) {
            val item = this.getEntry(contact)
            if (item != null) {
                val hid = item.getHid()
                if (historyId == (hid ?: "")) {
                    val status = item.getStatus()
                    if (status != 5) {
                        // Kotlin reads this as (status == 0 && transmit matches) || transmit ==
                        // -1.
                        val count = if (status == 0 && item.getTransmit() == transmit || transmit == -1) {
                            item.getRecipientTotal() + (if (increment) 1 else 0)
                        } else {
                            0
                        }

                        // The reset happens when status is not 0 or when the count is still below
                        // MessageHistory.maxTriesFor.
                        if (status != 0 || count < MessageHistory.maxTriesFor(item.getItemType())) {
                            item.setStatus(0, TimeUtils.getDeviceTimeBase())
                            val newTransmit = if (transmit < 0) item.getTransmit() else transmit
                            item.setRecipientTotal(count)
                            item.setTransmit(newTransmit)
                            this.notifyListenerUpdated()
                            return true
                        }

                        this.updateCount(item, count)
                    }
                }
            }
        }

        return false
    }

    /**
     * For an AdhocConversation with no recent item, the result is whether the contact store knows
     * its name as an id.
     */
    fun hasRecent(contact: ContactItem?): Boolean {
        if (contact == null) {
            return false
        } else if (this.getEntry(contact) != null) {
            return true
        } else if (contact !is AdhocConversation) {
            return false
        }
        return client.getContactStore().findById(contact.getName()) != null
    }

    /**
     * Sets status 1 for a matching history id. Nothing happens, and no one is notified, when the
     * status is already 1.
     */
    fun markPendingState(contact: ContactItem?, historyId: String?) {
        if (contact != null && !Strings.isEmpty(historyId)) {
            val item = this.getEntry(contact)
            if (item != null) {
                val hid = item.getHid()
                if (historyId == (hid ?: "") && item.getStatus() != 1) {
                    item.setStatus(1, TimeUtils.getDeviceTimeBase())
                    this.notifyListenerUpdated()
                }
            }
        }
    }

    /**
     * A null history id never matches, and an item whose hid is null matches an empty string.
     */
    override fun findByKey(contact: ContactItem?, historyId: String?): ChatItem? {
        if (contact != null && historyId != null) {
            val item = this.findItem(contact.getKey())
            if (item != null) {
                val hid = item.getHid()
                if (historyId == (hid ?: "")) {
                    return item
                }
            }
        }

        return null
    }

    /**
     * Removes the item for key. For a type 8 item found in the pump queue, it moves the item to
     * the queue tail, gives it sequence Long.MAX_VALUE and queues an empty ChatItemHolder, so the
     * pump sweeps the marked tail and deletes the files. onItem runs under the lock; the wake and
     * onConnected run after it.
     */
    fun removeKey(key: String?): Boolean {
        if (Strings.isEmpty(key)) {
            return false
        }
        var removed = false
        var waiter: WaitSignal? = null
        synchronized(items) {
            val index = this.indexOfKey(key!!)
            if (index >= 0) {
                val item = items[index]
                items.removeAt(index)
                version += 1L
                indexById.remove(key)
                if (item.getItemType() == 8) {
                    val queue = imagePumpQueue
                    if (queue != null) {
                        val queueIndex = findIndexIn(item, queue)
                        if (queueIndex >= 0) {
                            waiter = imageWaiter
                            pendingWork!!.add(ChatItemHolder())
                            // Moving the item to the tail keeps marked items together at the end,
                            // which the pump's sweep needs. An item that is already last stays
                            // where it is.
                            if (queueIndex < queue.size - 1) {
                                queue.remove(queueIndex)
                                queue.add(item)
                            }
                            item.setSequence(Long.MAX_VALUE)
                        }
                    } else {
                        ServiceLocator.getLogger()
                            .logError("(RECENTS) Can't remove image - pump is not running", null)
                    }
                }
                listener?.onItem(item)
                removed = true
            }
        }

        waiter?.wakeAll()

        if (removed) {
            this.notifyListenerChanged()
        }

        return removed
    }

    /**
     * The HistoryListeners are told only when an item was actually removed.
     */
    fun removeRecent(contact: ContactItem?): Boolean {
        val removed = contact != null && this.removeKey(contact.getKey())
        if (removed) {
            for (item in listeners) {
                item.onUpdate(contact!!)
            }
        }
        return removed
    }

    // Items are kept sorted by index, so the probe item is found by binary search.
    private fun indexOfKey(key: String): Int {
        // Returns -1 for an unknown id. A negative binarySearch result is an insertion point and
        // means no item holds that sequence.
        val position = indexById[key] ?: return -1
        searchKey.setSequence(position.toLong())
        val found = Collections.binarySearch(items, searchKey)
        return if (found >= 0 && found < items.size) found else -1
    }

    /**
     * Works like setFlag, but the resting status is 6 for item type 1 and 0 for other types. The
     * count carries on only from that status, and once it reaches maxTriesFor, updateCount takes
     * over.
     */
    fun updateFlagCount(contact: ContactItem?, historyId: String?, increment: Boolean) {
        if (contact != null && !Strings.isEmpty(historyId)) {
            val item = this.getEntry(contact)
            if (item != null) {
                val hid = item.getHid()
                if (historyId == (hid ?: "")) {
                    val status = item.getStatus()
                    if (status != 5) {
                        val type = item.getItemType()
                        val target = if (type == 1) 6 else 0
                        val count = if (status == target) item.getRecipientTotal() + (if (increment) 1 else 0) else 0
                        if (status == target && count >= MessageHistory.maxTriesFor(type)) {
                            this.updateCount(item, count)
                        } else {
                            item.setStatus(target, TimeUtils.getDeviceTimeBase())
                            item.setRecipientTotal(count)
                            this.notifyListenerUpdated()
                        }
                    }
                }
            }
        }
    }

    /**
     * Resets status to 0 with total Int.MAX_VALUE. updateKeys treats that combination, like status
     * 1, as a state to reset when the matching item comes in again.
     */
    override fun deleteEntry(contact: ContactItem?, historyId: String?) {
        if (contact != null && !Strings.isEmpty(historyId)) {
            val item = this.getEntry(contact)
            if (item != null) {
                val hid = item.getHid()
                if (historyId == (hid ?: "") && item.getStatus() != 5) {
                    item.setStatus(0, TimeUtils.getDeviceTimeBase())
                    item.setRecipientTotal(Int.MAX_VALUE)
                    this.notifyListenerUpdated()
                }
            }
        }
    }

    /**
     * Rebinds each item to a current contact without holding the lock during contact lookups. It
     * takes a snapshot under the lock, resolves contacts outside it, and commits only if version
     * is unchanged; otherwise it loops. Items with no contact, or beyond the first maxListSize,
     * are dropped and reported through onItem.
     */
    fun reloadItems() {
        val contacts = client.getContactStore()

        while (true) {
            val snapshot: ArrayList<ChatItem>
            val resolved: ArrayList<ContactItem?>
            val snapshotVersion: Long
            synchronized(items) {
                snapshot = ArrayList(items)
                resolved = ArrayList()
                snapshotVersion = version
            }

            var changed = false
            for (item in snapshot) {
                val type = item.getType()
                var contact: ContactItem? = contacts.findEntry(item.getId())
                // With legacy matching on, a type 1 item is looked up by name as type 3, and a
                // type 3 item as type 1. A hit counts as a change.
                if (contact == null && includeLegacy && (type == 1 || type == 3)) {
                    contact = contacts.findByNameAndType(item.getName(), if (type == 1) 3 else 1)
                    if (contact != null) {
                        changed = true
                    }
                }

                // Falls back to the item's own record, or to a placeholder built from its stored
                // type (0 User, 1 Channel, 3 Group, 4 AdhocConversation) and name. These contacts
                // get their flags cleared and are disabled.
                if (contact == null) {
                    contact = item.getRecord()
                    if (contact == null) {
                        val name = item.getName()
                        if (!Strings.isEmpty(name)) {
                            contact = when (type) {
                                0 -> User(name)
                                1 -> Channel(name)
                                3 -> Group(name, true)
                                4 -> AdhocConversation(name, item.getFullName())
                                else -> null
                            }
                        }
                    }

                    if (contact != null) {
                        contact.clearFlags()
                        contact.setEnabled(false)
                    }
                }

                resolved.add(contact)
            }

            var removedItems: ArrayList<ChatItem>? = null
            // The list changed while contacts were resolved: start over
            val current = synchronized(items) {
                if (snapshotVersion != version) {
                    return@synchronized false
                }

                // Each kept item takes the resolved contact's key and type, so a legacy match
                // changes the key it is found under. Sequences restart at 0.
                items.clear()
                indexById.clear()
                var index = 0
                for (n in snapshot.indices) {
                    val contact = resolved[n]
                    val item = snapshot[n]
                    if (contact != null && items.size < maxListSize) {
                        val key = contact.getKey()
                        indexById[key] = index
                        items.add(item)
                        item.setRecord(contact)
                        item.setId(key)
                        item.setType(contact.getType())
                        item.setSequence(index.toLong())
                        index++
                    } else {
                        if (removedItems == null) {
                            removedItems = ArrayList()
                        }
                        removedItems!!.add(item)
                        changed = true
                    }
                }

                nextRank = if (items.isNotEmpty()) -1 else 0
                true
            }
            // A concurrent edit throws away this pass's work, and the loop starts over from a new
            // snapshot.
            if (!current) {
                continue
            }

            val removed = removedItems
            if (removed != null) {
                val currentListener = listener
                if (currentListener != null) {
                    for (item in removed) {
                        currentListener.onItem(item)
                    }
                }
            }

            // onConnected is called when membership or keys changed; otherwise only onCleared is
            // called.
            if (changed) {
                this.notifyListenerChanged()
            } else {
                listener?.onCleared()
            }
            return
        }
    }

    /**
     * Returns true only when the change actually stopped or started the pump.
     */
    fun setPaused(value: Boolean): Boolean {
        synchronized(items) {
            paused = value
            return this.updateImageThread()
        }
    }

    /**
     * Adhoc conversations without a recent item come first, in AdhocConversation comparator order,
     * followed by the recent items in list order.
     */
    override fun listEntries(includeAdhoc: Boolean): ArrayList<BaseTimed> {
        val result = ArrayList<BaseTimed>()
        val adhocs: ItemList?
        if (includeAdhoc) {
            adhocs = client.getContactStore().getAdhocConversations()
            adhocs?.sort(AdhocConversation.getComparator())
        } else {
            adhocs = null
        }

        synchronized(items) {
            if (adhocs != null) {
                for (n in 0 until adhocs.size) {
                    val adhoc = adhocs.get(n) as AdhocConversation
                    // An adhoc conversation that already has an item is left to the item loop, so
                    // it does not appear twice.
                    if (!indexById.containsKey(adhoc.getKey())) {
                        result.add(adhoc)
                    }
                }
            }

            for (item in items) {
                val record = item.getRecord()
                // Items without a record are skipped, and items with an adhoc record appear only
                // when includeAdhoc is set.
                if (record != null && (includeAdhoc || record !is AdhocConversation)) {
                    result.add(item)
                }
            }

            return result
        }
    }

    override fun getEntry(contact: ContactItem?): ChatItem? {
        return if (contact != null) this.findItem(contact.getKey()) else null
    }

    fun findContact(key: String?): ContactItem? {
        val item = this.findItem(key)
        return item?.getRecord()
    }

    /**
     * The insert methods differ only in item type, direction and the fields they pass to addEntry.
     * This one records an outgoing type 1 item with the caller's status.
     */
    override fun insertContact(
        contact: ContactItem?, subchannel: String?, text: String?, time: Long, caption: String?, status: Int,
        memberLimit: Int, emergencyId: String?
    ) {
        this.addEntry(
            1, false, contact, null, subchannel, text, time, caption, null, null, null, null, 0L, null, null,
            null, null, status, 0, memberLimit, 0.0, 0.0, 0.0, emergencyId, false, null
        )
    }

    /**
     * The same as insertContact, but incoming and with the sending channel user.
     */
    override fun insertEvent(
        contact: ContactItem?, channelUser: ChannelUser?, subchannel: String?, text: String?, time: Long,
        caption: String?, status: Int, emergencyId: String?
    ) {
        this.addEntry(
            1, true, contact, channelUser, subchannel, text, time, caption, null, null, null, null, 0L, null, null,
            null, null, status, 0, 0, 0.0, 0.0, 0.0, emergencyId, false, null
        )
    }

    /**
     * An outgoing type 2 item. Status -1 is stored as 0 by addEntry.
     */
    override fun insertRecordWithCounts(
        contact: ContactItem?, time: Long, details: String?, caption: String?, level: Int, memberLimit: Int
    ) {
        this.addEntry(
            2, false, contact, null, null, null, time, caption, details, null, null, null, 0L, null, null,
            null, null, -1, level, memberLimit, 0.0, 0.0, 0.0, null, false, null
        )
    }

    override fun insertTransmission(
        contact: ContactItem?, time: Long, details: String?, caption: String?, sessionId: String?, level: Int,
        channelUser: ChannelUser?, memberLimit: Int
    ) {
        this.addEntry(
            2, true, contact, channelUser, null, null, time, caption, details, null, sessionId, null, 0L, null, null,
            null, null, -1, level, memberLimit, 0.0, 0.0, 0.0, null, false, null
        )
    }

    /**
     * Type 8 is the only type that carries image bytes, so it is the only path that gives
     * updateKeys data to write. For a Channel, the author is built from this account's own
     * username.
     */
    override fun insertContactWithKeys(
        contact: ContactItem?, subchannel: String?, text: String?, time: Long, details: String?, caption: String?,
        source: String?, data: ByteArray?, extra: ByteArray?, fileName: String?
    ) {
        val channelUser: ChannelUser? = if (contact is Channel) ChannelUser.fromName(username) else null
        this.addEntry(
            8, false, contact, channelUser, subchannel, text, time, caption, details, null, null, source, 0L,
            data, extra, fileName, null, -1, 0, 0, 0.0, 0.0, 0.0, null, false, null
        )
    }

    /**
     * An incoming type 512 item carrying coordinates and accuracy.
     */
    override fun insertLocationForAccount(
        contact: ContactItem?, channelUser: ChannelUser?, time: Long, latitude: Double, longitude: Double,
        details: String?, accuracy: Double, emergencyId: String?, caption: String?
    ) {
        this.addEntry(
            512, true, contact, channelUser, null, null, time, caption, details, null, null, null, 0L, null, null,
            null, null, -1, 0, 0, latitude, longitude, accuracy, emergencyId, false, null
        )
    }

    override fun insertLocationEvent(
        contact: ContactItem?, time: Long, latitude: Double, longitude: Double, details: String?, accuracy: Double,
        emergencyId: String?, caption: String?
    ) {
        this.addEntry(
            512, false, contact, null, null, null, time, caption, details, null, null, null, 0L, null, null,
            null, null, -1, 0, 0, latitude, longitude, accuracy, emergencyId, false, null
        )
    }

    /**
     * An incoming type 4096 item tied to a session id.
     */
    override fun insertTransmissionDetail(
        contact: ContactItem?, time: Long, details: String?, caption: String?, sessionId: String?,
        channelUser: ChannelUser?, memberLimit: Int
    ) {
        this.addEntry(
            4096, true, contact, channelUser, null, null, time, caption, details, null, sessionId, null, 0L, null,
            null, null, null, -1, 0, memberLimit, 0.0, 0.0, 0.0, null, false, null
        )
    }

    override fun insertRecordWithType(
        contact: ContactItem?, time: Long, details: String?, caption: String?, memberLimit: Int
    ) {
        this.addEntry(
            4096, false, contact, null, null, null, time, caption, details, null, null, null, 0L, null, null,
            null, null, -1, 0, memberLimit, 0.0, 0.0, 0.0, null, false, null
        )
    }

    /**
     * An incoming type 8192 item with the emergency start flag set.
     */
    override fun insertMessage(
        contact: ContactItem?, time: Long, channelUser: ChannelUser?, emergencyId: String?, caption: String?
    ) {
        this.addEntry(
            8192, true, contact, channelUser, null, null, time, caption, null, null, null, null, 0L, null, null,
            null, null, -1, 0, 0, 0.0, 0.0, 0.0, emergencyId, true, null
        )
    }

    /**
     * Like insertMessage, but it leaves the start flag clear and records the end event.
     */
    override fun insertMessageDetailed(
        contact: ContactItem?, time: Long, channelUser: ChannelUser?, emergencyId: String?, caption: String?,
        emergencyEnd: ConnectionEvent?
    ) {
        this.addEntry(
            8192, true, contact, channelUser, null, null, time, caption, null, null, null, null, 0L, null, null,
            null, null, -1, 0, 0, 0.0, 0.0, 0.0, emergencyId, false, emergencyEnd
        )
    }

    override fun insertRecord(contact: ContactItem?, time: Long, emergencyId: String?, caption: String?) {
        this.addEntry(
            8192, false, contact, null, null, null, time, caption, null, null, null, null, 0L, null, null,
            null, null, -1, 0, 0, 0.0, 0.0, 0.0, emergencyId, true, null
        )
    }

    override fun insertRecordWithStatus(
        contact: ContactItem?, time: Long, emergencyId: String?, caption: String?, emergencyEnd: ConnectionEvent?
    ) {
        this.addEntry(
            8192, false, contact, null, null, null, time, caption, null, null, null, null, 0L, null, null,
            null, null, -1, 0, 0, 0.0, 0.0, 0.0, emergencyId, false, emergencyEnd
        )
    }

    /**
     * For a matching history id, replaces servers and session id, sets transmit, resets the total
     * to 0, and keeps the status while refreshing its time to now.
     */
    fun updateGroupMembers(
        contact: ContactItem?, historyId: String?, servers: Array<String?>?, sessionId: String?,
        description: String?, transmit: Int
    ) {
        if (contact != null && !Strings.isEmpty(historyId)) {
            val item = this.getEntry(contact)
            if (item != null) {
                val hid = item.getHid()
                if (historyId == (hid ?: "")) {
                    item.setServers(servers, sessionId)
                    item.setTransmit(transmit)
                    item.setRecipientTotal(0)
                    item.setStatus(item.getStatus(), TimeUtils.getDeviceTimeBase())
                    this.notifyListenerUpdated()
                }
            }
        }
    }

    /**
     * Works like updateGroupMembers, but also sets the given status.
     */
    override fun insertGroup(
        contact: ContactItem?, historyId: String?, servers: Array<String?>, sessionId: String?,
        description: String?, transmit: Int, status: Int
    ) {
        if (contact != null && !Strings.isEmpty(historyId)) {
            val item = this.getEntry(contact)
            if (item != null) {
                val hid = item.getHid()
                if (historyId == (hid ?: "")) {
                    item.setServers(servers, sessionId)
                    item.setTransmit(transmit)
                    item.setRecipientTotal(0)
                    item.setStatus(status, TimeUtils.getDeviceTimeBase())
                    this.notifyListenerUpdated()
                }
            }
        }
    }

    /**
     * Changes status only when it differs, using the caller's time. Returns whether a change was
     * made.
     */
    override fun checkEntry(contact: ContactItem?, historyId: String?, status: Int, time: Long): Boolean {
        if (contact != null && !Strings.isEmpty(historyId)) {
            val item = this.getEntry(contact)
            if (item != null) {
                val hid = item.getHid()
                if (historyId == (hid ?: "") && item.getStatus() != status) {
                    item.setStatus(status, time)
                    this.notifyListenerUpdated()
                    return true
                }
            }
        }

        return false
    }

    /**
     * Like checkEntry, but on a change it also stores memberLimit as the recipient count.
     */
    fun updateEntryState(contact: ContactItem?, historyId: String?, status: Int, time: Long, memberLimit: Int): Boolean {
        if (contact != null && !Strings.isEmpty(historyId)) {
            val item = this.getEntry(contact)
            if (item != null) {
                val hid = item.getHid()
                if (historyId == (hid ?: "") && item.getStatus() != status) {
                    item.setStatus(status, time)
                    item.setRecipientCount(memberLimit)
                    this.notifyListenerUpdated()
                    return true
                }
            }
        }

        return false
    }

    /**
     * Acts only when transmit differs. It stores the new transmit and refreshes the status time.
     */
    override fun updateStatus(contact: ContactItem?, historyId: String?, transmit: Int) {
        if (contact != null && !Strings.isEmpty(historyId)) {
            val item = this.getEntry(contact)
            if (item != null) {
                val hid = item.getHid()
                if (historyId == (hid ?: "") && item.getTransmit() != transmit) {
                    item.setStatus(item.getStatus(), TimeUtils.getDeviceTimeBase())
                    item.setTransmit(transmit)
                    this.notifyListenerUpdated()
                }
            }
        }
    }

    /**
     * Uses the same count rule as incrementMissed: at status 0 with the count at the limit, it
     * hands over to updateCount; otherwise it resets to status 0 and stores the count and
     * transmit. Returns nothing.
     */
    override fun setFlagWithValue(contact: ContactItem?, historyId: String?, increment: Boolean, transmit: Int) {
        if (contact != null && !Strings.isEmpty(historyId)) {
            val item = this.getEntry(contact)
            if (item != null) {
                val hid = item.getHid()
                if (historyId == (hid ?: "")) {
                    val status = item.getStatus()
                    if (status != 5) {
                        val count = if (status == 0 && item.getTransmit() == transmit || transmit == -1) {
                            item.getRecipientTotal() + (if (increment) 1 else 0)
                        } else {
                            0
                        }
                        if (status == 0 && count >= MessageHistory.maxTriesFor(item.getItemType())) {
                            this.updateCount(item, count)
                        } else {
                            item.setStatus(0, TimeUtils.getDeviceTimeBase())
                            val newTransmit = if (transmit < 0) item.getTransmit() else transmit
                            item.setRecipientTotal(count)
                            item.setTransmit(newTransmit)
                            this.notifyListenerUpdated()
                        }
                    }
                }
            }
        }
    }

    /**
     * The count carries on only from status 0 and does not depend on transmit. Any other status
     * restarts it at 0.
     */
    override fun setFlag(contact: ContactItem?, historyId: String?, increment: Boolean) {
        if (contact != null && !Strings.isEmpty(historyId)) {
            val item = this.getEntry(contact)
            if (item != null) {
                val hid = item.getHid()
                if (historyId == (hid ?: "")) {
                    val status = item.getStatus()
                    if (status != 5) {
                        val count = if (status != 0) 0 else item.getRecipientTotal() + (if (increment) 1 else 0)
                        if (status == 0 && count >= MessageHistory.maxTriesFor(item.getItemType())) {
                            this.updateCount(item, count)
                        } else {
                            item.setStatus(0, TimeUtils.getDeviceTimeBase())
                            item.setRecipientTotal(count)
                            this.notifyListenerUpdated()
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs once a count has reached the limit. Unless the item is incoming with transmit 1, a
     * status of 0 or 6 moves to 1. Otherwise only a changed count is stored. The listener is told
     * only when something changed.
     */
    private fun updateCount(item: ChatItem, count: Int) {
        val status = item.getStatus()
        if ((!item.isIncoming() || item.getTransmit() != 1) && (status == 0 || status == 6)) {
            item.setStatus(1, TimeUtils.getDeviceTimeBase())
            this.notifyListenerUpdated()
        } else if (count != item.getRecipientTotal()) {
            item.setRecipientTotal(count)
            this.notifyListenerUpdated()
        }
    }

    /**
     * Queues a write of data, as the main file when thumbnail is false or as the second file when
     * it is true. It takes the item out of the queue and puts it back at the front, so it appears
     * only once.
     */
    override fun setFlagWithData(contact: ContactItem?, historyId: String?, thumbnail: Boolean, data: ByteArray) {
        if (contact != null && historyId != null && data != null) {
            var waiter: WaitSignal? = null
            synchronized(items) {
                val item = this.getEntry(contact)
                if (item != null) {
                    val hid = item.getHid()
                    if (historyId == (hid ?: "")) {
                        val queue = imagePumpQueue
                        if (queue == null) {
                            ServiceLocator.getLogger()
                                .logError("(RECENTS) Can't save image - image imagePump is not running", null)
                        } else {
                            waiter = imageWaiter
                            pendingWork!!.add(
                                ChatItemPayload(
                                    item,
                                    if (thumbnail) null else data,
                                    if (!thumbnail) null else data
                                )
                            )
                            val index = findIndexIn(item, queue)
                            if (index >= 0) {
                                queue.remove(index)
                            }

                            queue.insertAt(item, 0)
                        }
                    }
                }
            }

            waiter?.wakeAll()
        }
    }

    /**
     * Returns null for an empty key or an unknown id.
     */
    fun findItem(key: String?): ChatItem? {
        if (!Strings.isEmpty(key)) {
            synchronized(items) {
                val index = this.indexOfKey(key!!)
                if (index >= 0) {
                    return items[index]
                }
            }
        }

        return null
    }

    /**
     * For channel ids: an adhoc id looks up type 4; other ids look up type 1, then type 3 when
     * legacy matching is on. Ids that are not channels look up type 0. These are the types
     * reloadItems builds as AdhocConversation, Channel, Group and User.
     */
    fun findRecent(id: String?, channel: Boolean): ContactItem? {
        val item: ChatItem?
        if (id != null) {
            if (channel) {
                if (AdhocConversation.isAdhocId(id)) {
                    item = this.findItem(ContactItem.makeKey(id, 4))
                } else {
                    var found = this.findItem(ContactItem.makeKey(id, 1))
                    if (found == null && includeLegacy) {
                        found = this.findItem(ContactItem.makeKey(id, 3))
                    }
                    item = found
                }
            } else {
                item = this.findItem(ContactItem.makeKey(id, 0))
            }
        } else {
            item = null
        }
        return item?.getRecord()
    }

    fun findRecentForItem(historyItem: HistoryItem?): ContactItem? {
        return if (historyItem != null) this.findRecent(historyItem.getContactId(), historyItem.isLocal()) else null
    }

    /**
     * Matches on session id rather than history id. An item whose session id is null matches an
     * empty string.
     */
    override fun findEntry(contact: ContactItem?, sessionId: String?): ChatItem? {
        if (contact != null && sessionId != null) {
            val item = this.findItem(contact.getKey())
            if (item != null) {
                val current = item.getSessionId()
                if (sessionId == (current ?: "")) {
                    return item
                }
            }
        }

        return null
    }

    override fun hasEntry(contact: ContactItem?): Boolean {
        return this.getEntry(contact) != null
    }

    /**
     * Empties the list and saves, so storage ends up holding an empty array. Type 8 items still in
     * the queue are first marked for the pump's sweep. It is marked for a worker thread because it
     * calls save.
     */
    @WorkerThread
    override fun flush() {
        var waiter: WaitSignal? = null
        synchronized(items) {
            for (item in items) {
                if (item.getItemType() == 8) {
                    val queue = imagePumpQueue
                    if (queue == null) {
                        ServiceLocator.getLogger()
                            .logError("(RECENTS) Can't remove image - pump is not running", null)
                    } else {
                        val index = findIndexIn(item, queue)
                        if (index >= 0) {
                            waiter = imageWaiter
                            pendingWork!!.add(ChatItemHolder())
                            if (index < queue.size - 1) {
                                queue.remove(index)
                                queue.add(item)
                            }

                            item.setSequence(Long.MAX_VALUE)
                        }
                    }
                }
            }

            items.clear()
            version += 1L
            indexById.clear()
            nextRank = 0
        }

        waiter?.wakeAll()

        save()
    }

    fun deleteImageFor(id: String?, type: Int, historyId: String?) {
        if (id != null) {
            deleteImageEntry(ContactItem.makeKey(id, type), historyId)
        }
    }

    /**
     * A missing history id on either side counts as a match. If the item is in the queue, it is
     * removed and a ChatItemHolder carrying it makes the pump erase its two files. Either way its
     * status becomes 5. Nothing happens while the pump queue does not exist.
     */
    private fun deleteImageEntry(key: String?, historyId: String?) {
        if (key != null) {
            var deleted = false
            var waiter: WaitSignal? = null
            synchronized(items) {
                val item = this.findItem(key)
                if (item != null && item.getItemType() == 8) {
                    val hid = item.getHid()
                    val queue = imagePumpQueue
                    if ((Strings.isEmpty(hid) || Strings.isEmpty(historyId) || hid == historyId) && queue != null) {
                        val index = findIndexIn(item, queue)
                        if (index >= 0) {
                            val queued = queue.get(index) as ChatItem
                            waiter = imageWaiter
                            queue.remove(index)
                            pendingWork!!.add(ChatItemHolder(queued))
                            if (queued.getStatus() != 5) {
                                queued.setStatus(5, TimeUtils.getDeviceTimeBase())
                            }
                        } else if (item.getStatus() != 5) {
                            item.setStatus(5, TimeUtils.getDeviceTimeBase())
                        }

                        deleted = true
                    }
                }
            }

            waiter?.wakeAll()

            if (deleted) {
                listener?.onConnected()
            }
        }
    }

    /**
     * Passes the item to updateKeys with no image bytes and no match flag.
     */
    override fun remove(item: ChatItem) {
        this.updateKeys(item, null, null, null)
    }

    /**
     * Merges item into the list at the front. If the existing item for the same record key has the
     * same direction and type, and either the same non-empty session id or the same history id, it
     * is updated in place and matched is set. Otherwise an existing item with a later time wins,
     * and a copy of the existing item takes on the new values.
     */
    override fun updateKeys(item: ChatItem, data: ByteArray?, extra: ByteArray?, matched: FlagHolder?) {
        val record = item.getRecord() ?: return
        var waiter: WaitSignal? = null
        synchronized(items) {
            val index = indexOfKey(record.getKey())
            var queueIndex = -1
            var target: ChatItem
            if (index >= 0) {
                val existing = items[index]
                if (item.isIncoming() == existing.isIncoming() && item.getItemType() == existing.getItemType() &&
                    (!Strings.isEmpty(item.getSessionId()) && item.getSessionId() == (existing.getSessionId() ?: "") ||
                        HistoryItem.equalsNullSafe(item.getHid(), existing.getHid()))
                ) {
                    matched?.setValue(true)
                    // Status 1, or status 0 with total Int.MAX_VALUE as set by deleteEntry,
                    // restarts as status 0 with the new servers. Otherwise a non-negative incoming
                    // status is taken.
                    if (existing.getStatus() == 0 && existing.getRecipientTotal() == Int.MAX_VALUE || existing.getStatus() == 1) {
                        existing.setServers(item.getServers(), item.getSessionId())
                        existing.setRecipientTotal(0)
                        existing.setStatus(0, item.getTime())
                        notifyListenerUpdated()
                    } else if (item.getStatus() > -1) {
                        existing.setStatus(item.getStatus(), item.getTime())
                        notifyListenerUpdated()
                    }
                    // This return skips the wake and onConnected; only the in-place update
                    // notification has run.
                    return
                }
                // An item older than the one already listed is dropped without any change.
                if (existing.getTime() > item.getTime()) {
                    return
                }
                // The copy keeps the existing item's sequence and any fields not overwritten
                // below.
                target = existing.copy()
                target.setItemType(item.getItemType())
                target.setTime(item.getTime())
                target.setIncoming(item.isIncoming())
                target.setHid(item.getHid())
                target.setChannelUser(item.getChannelUser())
                target.setFullName(item.getFullName())
                target.setStatus(if (item.getStatus() > -1) item.getStatus() else 0, item.getTime())
                target.setTransmit(0)
                target.setRecipientTotal(0)
                target.setAuthor(item.getAuthor()?.copy())
                target.setSubchannel(item.getSubchannel())
                target.setText(item.getText())
                target.setServers(item.getServers(), item.getSessionId())
                target.setSource(item.getSource())
                target.setTts(item.getTts())
                target.setLevel(item.getLevel())
                target.setRecipientCount(item.getRecipientCount())
                target.setLatitude(item.getLatitude())
                target.setLongitude(item.getLongitude())
                target.setAccuracy(item.getAccuracy())
                target.setEmergencyId(item.getEmergencyId())
                target.setEmergencyStart(item.isEmergencyStart())
                target.setEmergencyEnd(item.getEmergencyEnd())
                // Removed here and added back at the front below.
                items.removeAt(index)
                version += 1L
            } else {
                target = item
            }
            target.setDtime(TimeUtils.getDeviceTimeBase())
            val queue = imagePumpQueue
            if (queue != null) {
                waiter = imageWaiter
                if (index >= 0) {
                    // Only a replaced item can already be in the queue.
                    queueIndex = findIndexIn(target, queue)
                }
                if (queueIndex >= 0) {
                    val queued = queue.get(queueIndex) as ChatItem
                    // The old image is marked and moved to the tail. The holder without an item
                    // queued below makes the pump sweep it.
                    queued.setSequence(Long.MAX_VALUE)
                    if (queueIndex < queue.size - 1) {
                        queue.remove(queueIndex)
                        queue.add(queued)
                    }
                    pendingWork!!.add(ChatItemHolder())
                }
                // Files are written only for type 8 items that have bytes, and the new item goes
                // to the queue front.
                if (target.getItemType() == 8 && (data != null || extra != null)) {
                    pendingWork!!.add(ChatItemPayload(target, data, extra))
                    queue.insertAt(target, 0)
                }
            }
            target.setRecord(record)
            items.add(0, target)
            // When the replaced item was already first, the copy keeps its sequence and indexById
            // entry, and the size does not change. Otherwise the item gets nextRank; for example,
            // nextRank -5 becomes the item's sequence and nextRank moves to -6.
            if (index != 0) {
                target.setSequence(nextRank.toLong())
                indexById[target.getId()] = nextRank
                // The list is renumbered before nextRank could wrap past Int.MIN_VALUE.
                if (--nextRank == Int.MIN_VALUE) {
                    reindexItems()
                }
                // Items past maxListSize are dropped from the tail and reported through onItem.
                while (items.size > maxListSize) {
                    val last = items[items.size - 1]
                    items.removeAt(items.size - 1)
                    indexById.remove(last.getId())
                    version += 1L
                    listener?.onItem(last)
                }
            }
        }
        waiter?.wakeAll()
        // Runs after the lock is released, including when no image work was queued.
        this.notifyListenerChanged()
    }

    /**
     * Builds a new item for contact from the given fields and passes it to updateKeys; a null
     * contact is ignored. A negative status becomes 0, transmit and total start at 0, and dtime is
     * set to now.
     */
    private fun addEntry(
        itemType: Int, incoming: Boolean, contact: ContactItem?, channelUser: ChannelUser?,
        subchannel: String?, text: String?, time: Long, caption: String?, details: String?,
        servers: Array<String?>?, sessionId: String?, source: String?, duration: Long,
        data: ByteArray?, extra: ByteArray?, fileName: String?, matched: FlagHolder?,
        status: Int, level: Int, memberLimit: Int, latitude: Double, longitude: Double, accuracy: Double,
        emergencyId: String?, emergencyStart: Boolean, emergencyEnd: ConnectionEvent?
    ) {
        if (contact == null) {
            return
        }
        val item = ChatItem(
            itemType, contact.getKey(), time, incoming, details, contact.getType(), contact.getName(),
            contact.getFullName(), caption
        )
        item.setStatus(if (status <= -1) 0 else status, time)
        item.setTransmit(0)
        item.setRecipientTotal(0)
        item.setAuthor(channelUser?.copy())
        item.setSubchannel(subchannel)
        item.setText(text)
        item.setServers(servers, sessionId)
        item.setSource(source)
        item.setTts(duration)
        item.setDtime(TimeUtils.getDeviceTimeBase())
        item.setLevel(level)
        item.setRecipientCount(memberLimit)
        item.setLatitude(latitude)
        item.setLongitude(longitude)
        item.setAccuracy(accuracy)
        item.setEmergencyId(emergencyId)
        item.setEmergencyStart(emergencyStart)
        item.setEmergencyEnd(emergencyEnd)
        item.setRecord(contact)
        this.updateKeys(item, data, extra, matched)
    }

    /**
     * Delivers the image for the item's history id to callback. Unless force is set, a cached
     * image from fileLoader is sent at once and then released. Otherwise a read is queued for the
     * pump, but only while the pump is running; with no thread the request is dropped and callback
     * gets nothing.
     */
    fun addEntryFromStore(item: ChatItem?, callback: Callback?, history: MessageHistory?, force: Boolean) {
        if (item != null && callback != null) {
            if (!force) {
                val image = fileLoader.find(item.getHid(), false)
                if (image != null) {
                    callback.sendMessage(item.getHid(), image, false)
                    image.release()
                    return
                }
            }

            var waiter: WaitSignal? = null
            synchronized(items) {
                val pending = pendingWork
                if (pending != null && imageThread != null) {
                    waiter = imageWaiter
                    pending.add(OutgoingChatItem(item, callback, history, force))
                }
            }

            waiter?.wakeAll()
        }
    }

    /**
     * Adds image to the fileLoader cache under file.
     */
    fun registerImage(file: String?, image: RefCounted?) {
        fileLoader.add(file, false, image)
    }

    // Background loop that stores, loads and deletes recent images until the stop flag is set.
    fun runImageLoop(
        key: String?,
        stopFlag: FlagHolder?,
        waiter: WaitSignal?,
        queue: ItemList?,
        pending: ItemList?
    ) {
        // Returns at once if any argument is null. The outer loop sleeps on waiter once pending is
        // empty. The inner loop pops one entry at a time, so the pending lock is held only for the
        // pop, and file I/O runs without any lock.
        if (key != null && stopFlag != null && waiter != null && queue != null && pending != null) {
            val storage = AppStorage.getInstance()

            while (!stopFlag.getValue()) {
                do {
                    // Entries come off the front, so work runs in the order it was queued.
                    val next: Any? = synchronized(pending) {
                        if (!pending.empty()) {
                            val first = pending.get(0)
                            pending.remove(0)
                            first
                        } else {
                            null
                        }
                    }

                    if (next != null) {
                        if (next is ChatItemHolder) {
                            val erased = next.chatItem
                            // A holder without an item means: delete the files of each item at the
                            // queue tail whose sequence is Long.MAX_VALUE, stopping at the first
                            // unmarked item or at an empty queue.
                            if (erased == null) {
                                while (true) {
                                    // Each marked item is taken off the queue under the items
                                    // lock, and its two files are deleted after the lock is
                                    // released.
                                    val deleted = synchronized(items) {
                                        if (queue.empty()) {
                                            return@synchronized null
                                        }
                                        val last = queue.get(queue.size - 1) as ChatItem
                                        if (last.getSequence() != Long.MAX_VALUE) {
                                            return@synchronized null
                                        }
                                        queue.remove(queue.size - 1)
                                        last
                                    } ?: break

                                    Logger.logInfo("Deleting an image from recents " + deleted.getRecord())
                                    storage.remove(
                                        RecentImageNames.buildName(
                                            key, deleted.getTime(), deleted.getId(), deleted.getHid(), false
                                        )
                                    )
                                    storage.remove(
                                        RecentImageNames.buildName(
                                            key, deleted.getTime(), deleted.getId(), deleted.getHid(), true
                                        )
                                    )
                                }
                            } else {
                                // A holder with an item erases only that item's pair of files.
                                // deleteImageEntry has already taken it out of the queue.
                                Logger.logInfo("Erasing an image from recents " + erased.getRecord())
                                storage.remove(
                                    RecentImageNames.buildName(key, erased.getTime(), erased.getId(), erased.getHid(), false)
                                )
                                storage.remove(
                                    RecentImageNames.buildName(key, erased.getTime(), erased.getId(), erased.getHid(), true)
                                )
                            }
                        } else if (next is OutgoingChatItem) {
                            // canSend lets the callback turn the request down. An item marked with
                            // sequence Long.MAX_VALUE is handled as a missing file.
                            if (next.callback.canSend(next.getId(), next.retry)) {
                                var name: String? = null
                                var bytes: ByteArray? = null
                                if (next.chatItem.getSequence() != Long.MAX_VALUE) {
                                    name = RecentImageNames.buildName(
                                        key,
                                        next.getTimestamp(),
                                        next.chatItem.getId(),
                                        next.chatItem.getHid(),
                                        next.retry
                                    )
                                    bytes = storage.getBytes(name)
                                }

                                if (bytes != null) {
                                    next.callback.sendData(next.getId(), bytes, next.retry, storage.getFilePath(name))
                                } else {
                                    val history = next.listener
                                    if (history != null) {
                                        // A missing file is reported back to the MessageHistory
                                        // through notifyRetry.
                                        history.notifyRetry(next, next.callback, next.retry, true)
                                    }
                                }
                            }
                        } else if (next is ChatItemPayload) {
                            val payloadItem = next.chatItem
                            val data = next.data
                            val extra = next.extra
                            var dataName: String? = null
                            if (data != null) {
                                // data goes to the main file name and extra to the second, both
                                // built from the item's time, id and history id.
                                dataName = RecentImageNames.buildName(
                                    key, payloadItem.getTime(), payloadItem.getId(), payloadItem.getHid(), false
                                )
                                storage.putBytes(dataName, data)
                            }

                            var extraName: String? = null
                            if (extra != null) {
                                extraName = RecentImageNames.buildName(
                                    key, payloadItem.getTime(), payloadItem.getId(), payloadItem.getHid(), true
                                )
                                storage.putBytes(extraName, extra)
                            }

                            // After the write, queue entries past maxListSize are taken from the
                            // tail one at a time under the lock, and their files are deleted. Only
                            // then is the listener told about the new files. Example: a queue of
                            // 102 loses two items before onItemSent runs.
                            while (true) {
                                val evicted = synchronized(items) {
                                    if (queue.size > maxListSize) {
                                        val last = queue.get(queue.size - 1) as ChatItem
                                        queue.remove(queue.size - 1)
                                        last
                                    } else {
                                        null
                                    }
                                }

                                if (evicted == null) {
                                    val current = listener
                                    if (current != null) {
                                        if (data != null) {
                                            current.onItemSent(payloadItem, data, false, dataName)
                                        }
                                        if (extra != null) {
                                            current.onItemSent(payloadItem, extra, true, extraName)
                                        }
                                    }
                                    break
                                }

                                storage.remove(
                                    RecentImageNames.buildName(key, evicted.getTime(), evicted.getId(), evicted.getHid(), false)
                                )
                                storage.remove(
                                    RecentImageNames.buildName(key, evicted.getTime(), evicted.getId(), evicted.getHid(), true)
                                )
                            }
                        }
                    }
                } while (next != null && !stopFlag.getValue())

                // The wait is skipped once stopped so the loop can exit. Since the wait is bounded
                // only by Long.MAX_VALUE, the pump depends on wakeAll from producers and from
                // stopping.
                if (!stopFlag.getValue()) {
                    waiter.awaitSignal(Long.MAX_VALUE)
                }
            }
        }
    }

    /**
     * Binary searches list with ChatItem.comparator and confirms that the element found compares
     * equal. Returns -1 for a null argument or when there is no match. The list must be sorted by
     * that comparator.
     */
    private fun findIndexIn(item: ChatItem?, list: ItemList?): Int {
        if (item != null && list != null) {
            val comparator = ChatItem.comparator()
            val index = list.binarySearch(comparator, item)
            if (index >= 0 && index < list.size && comparator.compare(list.get(index), item) == 0) {
                return index
            }
        }
        return -1
    }
}
