/*
 * Tracks one contact picture load and the listeners waiting for it. linkPending chains further
 * loads through next. releaseImage hands the current image, or a miss, to this load's listener and
 * to each chained one, then drops every listener reference. setImage swaps the held image under
 * the object's lock and keeps the reference counts in step. Equality uses kind plus the contact
 * name compared ignoring case, so duplicate requests match.
 */
package app.picture.cache

import app.collections.FlagHolder
import app.contacts.ContactItem
import java.lang.ref.WeakReference

class ContactLoad {

    var state = LoadState.IDLE

    /**
     * Only the second constructor sets this. That constructor leaves the listener, the target and
     * the cancel token unset.
     */
    var saveData: ByteArray? = null
        private set

    val contactName: String
    val contactHash: String
    val network: String?
    val kind: Int
    var timestamp: Long
    private var image: RefCounted? = null
    private var listenerRef: WeakReference<PictureListener>? = null
    private var targetRef: WeakReference<Any>? = null
    private var next: ContactLoad? = null
    private val cancelToken: FlagHolder?

    constructor(contactName: String, contactHash: String, kind: Int, timestamp: Long, network: String?, listener: PictureListener?, target: Any?, cancelToken: FlagHolder?) {
        this.contactName = contactName
        this.contactHash = contactHash
        this.kind = kind
        this.timestamp = timestamp
        this.network = network
        this.listenerRef = if (listener != null) WeakReference(listener) else null
        this.targetRef = if (target == null) null else WeakReference(target)
        this.cancelToken = cancelToken
    }

    constructor(contactName: String, contactHash: String, kind: Int, timestamp: Long, saveData: ByteArray) {
        this.contactName = contactName
        this.contactHash = contactHash
        this.kind = kind
        this.timestamp = timestamp
        this.network = null
        this.saveData = saveData
        this.cancelToken = null
    }

    fun isReady(): Boolean {
        // Returns true only when this load's token flag is set and the flag of each chained load
        // is set too. Without a token the result is false.
        return cancelToken != null && cancelToken.value && (next == null || next!!.isReady())
    }

    fun releaseImage() {
        var current: RefCounted?
        synchronized(this) {
            current = image
            image = null
        }

        notifyListener(current)

        // The image is released only after every chained listener has been notified, so they all
        // receive it while this load's reference still holds.
        if (current != null) {
            current?.release()
        }
    }

    /**
     * Releases the previous image and acquires the new one, so the load holds one reference to
     * whatever it stores.
     */
    fun setImage(value: RefCounted?) {
        synchronized(this) {
            val current = image
            current?.release()
            if (value != null) {
                value.acquire()
            }
            image = value
        }
    }

    fun clearListeners() {
        // Clears the chain recursively, starting at the tail and working back to this load.
        next?.clearListeners()
        listenerRef = null
        targetRef = null
        next = null
    }

    /**
     * Appends load to the chain and ignores it when it is already the direct next. A next whose
     * flag is set is cleared and replaced by load, which cuts off the rest of the chain; otherwise
     * the call moves one step down. For example, with chain A->B and B's flag set,
     * A.linkPending(C) gives A->C.
     */
    fun linkPending(load: ContactLoad) {
        if (load === next) {
            return
        }
        if (next == null) {
            next = load
        }
        else if (next!!.isReady()) {
            next!!.clearListeners()
            next = load
        }
        else {
            next!!.linkPending(load)
        }
    }

    private fun notifyListener(current: RefCounted?) {
        // A set flag suppresses this load's own callback. References are still dropped and the
        // chain is still notified below.
        if (cancelToken == null || cancelToken!!.value != true) {
            val listener = if (listenerRef == null) null else listenerRef!!.get()
            if (listener != null) {
                val target = if (targetRef == null) null else targetRef!!.get()
                if (current != null) {
                    listener.onPictureLoaded(target, kind, contactName, current)
                }
                else {
                    listener.onPictureMiss(target, kind, contactName)
                }
            }
        }
        listenerRef = null
        targetRef = null
        // Each chained load receives the same image, then the chain is detached so a second call
        // reaches nobody.
        next?.notifyListener(current)
        next = null
    }

    override fun equals(obj: Any?): Boolean {
        if (this === obj) {
            return true
        }
        if (obj !is ContactLoad) {
            return false
        }
        val other = obj as ContactLoad
        return kind == other.kind && ContactItem.equalsIgnoreCase(contactName, other.contactName)
    }

    override fun hashCode(): Int {
        // Hashes by name length rather than content, so names that differ only in case get the
        // same hash, as the case-insensitive equals needs.
        return kind * 31 + contactName.length
    }

    override fun toString(): String {
        return if (kind == 0) "user $contactName" else "channel $contactName"
    }
}
