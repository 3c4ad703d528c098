/*
 * Holds one account's local settings on top of BaseAccount. Eight history values and the picture
 * state live in fields. The completedTransformers, sawTransformersAdminTasks and transformersEmail
 * options live in a lazily created AccountStore, which is loaded for the account's display name
 * and network URL. A contact list cache is built the same lazy way. Most mutators notify the
 * AccountSettingsListener after they change state, and toJson and fromJson round-trip both the
 * fields and the store options. lock guards the store, the cache and the picture handle.
 */
package com.seldezo.client.accounts

import app.contacts.ContactItem
import app.contacts.ContactList
import app.picture.cache.RefCounted
import com.seldezo.client.core.AccountStore
import com.seldezo.client.core.LoginServerConnector
import com.seldezo.client.core.UserSettings
import com.seldezo.platform.AppGlobals
import com.seldezo.platform.AppStorage
import com.seldezo.platform.PowerManagerImpl
import org.json.JSONException
import org.json.JSONObject
import app.collections.ProgressCallback

/**
 * t seeds the new instance through copyFrom. A null t, or one that is not AccountSettings, leaves
 * the history values at their defaults.
 */
class AccountSettings(t: Account? = null) : BaseAccount() {

        /**
         * Monitor for store, contactsCache and pendingHandle. It is reentrant, so setHandle can
         * call releaseHandle while holding it.
         */
        private val lock = Any()

        /**
         * While set, this object owns one acquired reference to the handle. That reference is
         * released on replace, clear, reset or picture change.
         */
        private var pendingHandle: RefCounted? = null

        /**
         * Timestamp of the stored picture, 0 until one is set or parsed. setPicture and
         * needsPictureUpdate compare against it.
         */
        private var pictureTs: Long = 0L

        private var changeListener: AccountSettingsListener? = null

        private var hasPicture: Boolean = false

        private var dirty: Boolean = false

        /**
         * Volatile so that the unlocked first read in getOrCreateStore sees a store published by
         * another thread.
         */
        @Volatile
        private var store: AccountStore? = null

        private var contactsCache: ContactList? = null

        private var historyRetention: Int

        private var historyVoiceSize: Int

        private var historyImageSize: Int

        private var historyAlertSize: Int

        private var historyAdminSize: Int

        private var historyLocationSize: Int

        private var historyTextMessageSize: Int

        private var historyEmergencySize: Int


        /**
         * The same default values appear again in reset, in the non-AccountSettings branch of
         * copyFrom and in the optInt fallbacks of fromJson. Change all four places together.
         */
        init {
            this.historyRetention = -2
            this.historyVoiceSize = 256
            this.historyImageSize = 1000
            this.historyAlertSize = 10000
            this.historyAdminSize = 5000
            this.historyLocationSize = 10000
            this.historyTextMessageSize = 10000
            this.historyEmergencySize = 1000
            // Runs after the defaults are set. The setters it calls notify nobody, because
            // changeListener is still null here.
            this.copyFrom(t)
        }

        /**
         * Double-checked lazy creation. The store is built and loaded outside the lock, so two
         * racing threads may each load one. Only the first to enter the lock is kept, and the
         * other's copy is dropped. The store is loaded for the display name and network URL in
         * effect at first use.
         */
        private fun getOrCreateStore(): AccountStore {
            val existing = store
            if (existing != null) {
                return existing
            }
            val created: AccountStore = AccountSettingsStore(
                AppGlobals.getFileStore(),
                AppStorage.getInstance(),
                PowerManagerImpl.getScheduler()
            )
            created.load(this.displayName, this.networkUrl)
            synchronized(lock) {
                val again = store
                if (again == null) {
                    store = created
                    return created
                } else {
                    return again
                }
            }

        }

        /**
         * Gives up only this object's reference. References that callers obtained from getHandle
         * stay theirs to release.
         */
        private fun releaseHandle() {
            synchronized(lock) {
                pendingHandle?.release()
                pendingHandle = null
            }
        }

        /**
         * Reads the store key transformersEmail, with null as the fallback. setServer writes that
         * key.
         */
        override val password: String?
            get() = getOrCreateStore().getConfigString("transformersEmail", null)

        /** The feature bits the account's settings store keeps. */
        fun getFeatures(): Long = (getOrCreateStore() as AccountSettingsStore).getFeatures()

        /** The flags the account's settings store keeps. */
        fun getFeatureFlags(): Long = (getOrCreateStore() as AccountSettingsStore).getFlags()

        /** The account's settings store itself (ServiceLocator.timeSource while the account is signed in). */
        fun getStore(): UserSettings = getOrCreateStore() as AccountSettingsStore

        /**
         * Reads the store key completedTransformers, with false as the fallback. setEnabled writes
         * that key.
         */
        override fun isLoggedIn(): Boolean =
            getOrCreateStore().getConfigBoolean("completedTransformers", false)

        fun getDefaultContact(): String? {
            return getOrCreateStore().getDefaultContact()
        }

        fun getHistoryEmergencySize(): Int {
            return historyEmergencySize
        }

        fun getHistoryImageSize(): Int {
            return historyImageSize
        }

        fun getHistoryLocationSize(): Int {
            return historyLocationSize
        }

        fun getHistoryRetention(): Int {
            return historyRetention
        }

        /**
         * Acquires the handle before returning it. A non-null result is therefore an extra
         * reference that the caller must release.
         */
        fun getHandle(): RefCounted? {
            synchronized(lock) {
                val handle = pendingHandle
                handle?.acquire()
                return handle
            }
        }

        /**
         * AccountDataCleaner deletes this same name, and refreshPictureState checks it.
         */
        fun getPictureFileName(): String {
            return BaseAccount.generateConfigFileName(this.displayName, this.networkUrl, "picture")
        }

        fun getPictureTs(): Long {
            return pictureTs
        }

        fun getHistoryTextMessageSize(): Int {
            return historyTextMessageSize
        }

        fun getHistoryVoiceSize(): Int {
            return historyVoiceSize
        }

        fun hasPicture(): Boolean {
            return hasPicture
        }


        /**
         * Drops the store and the contact cache. The next store access or getChannel call rebuilds
         * them from the current display name, network URL and account JSON.
         */
        @Synchronized
        fun resetStore() {
            synchronized(lock) {
                store = null
                contactsCache = null
            }
        }

        /**
         * Each history setter stores the value unchecked. It notifies the listener even when the
         * value is unchanged.
         */
        fun setHistoryAdminSize(i: Int) {
            historyAdminSize = i
            changeListener?.onSettingsChanged(this)
        }

        fun setHistoryAlertSize(i: Int) {
            historyAlertSize = i
            changeListener?.onSettingsChanged(this)
        }

        fun setHistoryEmergencySize(i: Int) {
            historyEmergencySize = i
            changeListener?.onSettingsChanged(this)
        }

        fun setHistoryImageSize(i: Int) {
            historyImageSize = i
            changeListener?.onSettingsChanged(this)
        }

        fun setHistoryLocationSize(i: Int) {
            historyLocationSize = i
            changeListener?.onSettingsChanged(this)
        }

        fun setHistoryRetention(z: Int) {
            historyRetention = z
            changeListener?.onSettingsChanged(this)
        }

        fun setHistoryTextMessageSize(i: Int) {
            historyTextMessageSize = i
            changeListener?.onSettingsChanged(this)
        }

        fun setHistoryVoiceSize(i: Int) {
            historyVoiceSize = i
            changeListener?.onSettingsChanged(this)
        }

        fun getHistoryAdminSize(): Int {
            return historyAdminSize
        }

        override fun isValid(): Boolean {
            return getOrCreateStore().isValid()
        }

        fun getHistoryAlertSize(): Int {
            return historyAlertSize
        }

        /**
         * Every read creates a new AccountSettingsWriter that forwards updates back to this
         * object.
         */
        override val listener: AccountUpdateListener
            get() = AccountSettingsWriter(this)

        override fun toJson(): JSONObject {
            // Cleared on every serialization.
            dirty = false
            // AccountImpl.toJson reads the stored contacts; the account's own fields come from profileJson.
            val json = super.profileJson ?: JSONObject()
            // A JSONException stops filling at the failing key. The partly filled object is still
            // returned.
            try {
                json.put("pictureTs", pictureTs)
                json.put("historyRetention", historyRetention)
                json.put("historyVoiceSize", historyVoiceSize)
                json.put("historyImageSize", historyImageSize)
                json.put("historyAlertSize", historyAlertSize)
                json.put("historyLocationSize", historyLocationSize)
                json.put("historyTextMessageSize", historyTextMessageSize)
                json.put("historyEmergencySize", historyEmergencySize)
                // These three values come from the store, so serializing may create and load it.
                json.put("completedTransformers", isLoggedIn())
                json.put("sawTransformersAdminTasks", isPrimary())
                json.put("transformersEmail", password)
                // historyAdminSize is written only for accounts that are not usable. For usable
                // accounts, fromJson therefore falls back to 5000.
                if (!this.isUsable) {
                    json.put("historyAdminSize", historyAdminSize)
                }
            } catch (e: JSONException) {
            }
            return json
        }

        override fun isPrimary(): Boolean {
            return getOrCreateStore().getConfigBoolean("sawTransformersAdminTasks", false)
        }

        /**
         * Writes the store key completedTransformers, which isLoggedIn reads back.
         */
        override fun setEnabled(z: Boolean) {
            getOrCreateStore().setConfigBoolean("completedTransformers", z)
            changeListener?.onSettingsChanged(this)
        }

        /**
         * Writes the store key transformersEmail, which the password getter reads back.
         */
        override fun setServer(s: String) {
            getOrCreateStore().setConfigString("transformersEmail", s)
            changeListener?.onSettingsChanged(this)
        }

        /**
         * Writes the store key sawTransformersAdminTasks, which isPrimary reads back.
         */
        override fun setMuted(z: Boolean) {
            getOrCreateStore().setConfigBoolean("sawTransformersAdminTasks", z)
            changeListener?.onSettingsChanged(this)
        }

        /**
         * Notifies only when the base class reports a change. updatePassword, setCustomStatus and
         * setStatusAndSolo follow the same pattern.
         */
        override fun setMdmAccount(z: Boolean): Boolean {
            val r = super.setMdmAccount(z)
            if (r) {
                changeListener?.onSettingsChanged(this)
            }
            return r
        }

        override fun updatePassword(password: String): Boolean {
            val r = super.updatePassword(password)
            if (r) {
                changeListener?.onSettingsChanged(this)
            }
            return r
        }

        /**
         * Same effect as releaseHandle: this object's reference is released and no handle remains.
         */
        fun clearHandle() {
            synchronized(lock) {
                pendingHandle?.release()
                pendingHandle = null
            }
        }

        /**
         * Stored as the store's default contact, which getDefaultContact() reads back.
         */
        fun setDefaultContact(s: String) {
            getOrCreateStore().setDefaultContact(s)
        }

        /**
         * Recomputes hasPicture from whether storage holds a value under the picture file name.
         */
        fun refreshPictureState() {
            hasPicture = AppStorage.getInstance().hasValue(getPictureFileName())
        }

        /**
         * Built once from the base account JSON and settingsJson, with the same double-checked
         * pattern as getOrCreateStore. Only resetStore clears it.
         */
        private fun getContactsCache(): ContactList {
            val existing = contactsCache
            if (existing != null) {
                return existing
            }
            val json = super.toJson()
            val settingsJson = settingsJson
            val created = ContactList()
            created.load(json, settingsJson, null, this.isUsable, this.displayName, LoginServerConnector.getProtocolVersion(), null, null, null, null, null, null, null, null)
            synchronized(lock) {
                val again = contactsCache
                if (again == null) {
                    contactsCache = created
                    return created
                } else {
                    return again
                }
            }

        }

        /**
         * z picks the lookup: true uses findUserOrChannel and false uses findOwnEntry. Both search
         * the cached list built on first use.
         */
        override fun getChannel(contactName: String, z: Boolean): ContactItem? {
            val cache = getContactsCache()
            return if (z) {
                cache.findUserOrChannel(contactName)
            } else {
                cache.findOwnEntry(contactName)
            }
        }

        /**
         * Restores the defaults through the setters, so a set listener receives eight change
         * notifications, and then drops the picture handle. This method does not itself touch the
         * store options.
         */
        override fun reset() {
            super.reset()
            hasPicture = false
            dirty = false
            pictureTs = 0L
            setHistoryRetention(-2)
            setHistoryVoiceSize(256)
            setHistoryImageSize(1000)
            setHistoryAlertSize(10000)
            setHistoryAdminSize(5000)
            setHistoryLocationSize(10000)
            setHistoryTextMessageSize(10000)
            setHistoryEmergencySize(1000)
            releaseHandle()
        }

        override fun setCustomStatus(customStatus: String): Boolean {
            val r = super.setCustomStatus(customStatus)
            if (r) {
                changeListener?.onSettingsChanged(this)
            }
            return r
        }

        fun isDirty(): Boolean {
            return dirty
        }

        /**
         * A source that is AccountSettings has all eight history values copied. Any other source,
         * including null, resets them to the defaults. Picture state and store options are not
         * copied here.
         */
        override fun copyFrom(o: Account?) {
            super.copyFrom(o)
            if (o is AccountSettings) {
                setHistoryRetention(o.historyRetention)
                setHistoryVoiceSize(o.historyVoiceSize)
                setHistoryImageSize(o.historyImageSize)
                setHistoryAlertSize(o.historyAlertSize)
                setHistoryAdminSize(o.historyAdminSize)
                setHistoryLocationSize(o.historyLocationSize)
                setHistoryTextMessageSize(o.historyTextMessageSize)
                setHistoryEmergencySize(o.historyEmergencySize)
            } else {
                setHistoryRetention(-2)
                setHistoryVoiceSize(256)
                setHistoryImageSize(1000)
                setHistoryAlertSize(10000)
                setHistoryAdminSize(5000)
                setHistoryLocationSize(10000)
                setHistoryTextMessageSize(10000)
                setHistoryEmergencySize(1000)
            }
        }

        /**
         * Recorded in the store as an offline message entry.
         */
        override fun updateStatus(contactName: String, z: Boolean, l1: Long, i: Int) {
            getOrCreateStore().addOfflineMessage(contactName, z, l1, i)
        }

        override fun setStatusAndSolo(i: Int, z: Boolean): Boolean {
            val r = super.setStatusAndSolo(i, z)
            if (r) {
                changeListener?.onSettingsChanged(this)
            }
            return r
        }

        /**
         * Replaces any previous listener. Passing null turns notifications off.
         */
        fun setListener(t: AccountSettingsListener?) {
            changeListener = t
        }

        /**
         * Returns false, with no field changed, when the base parse fails. On success every setter
         * notifies, so a set listener receives eleven onSettingsChanged calls. Missing keys fall
         * back to the defaults: 0 for pictureTs and false for the two flags.
         */
        override fun fromJson(json: JSONObject): Boolean {
            if (!super.fromJson(json)) {
                return false
            }
            pictureTs = json.optLong("pictureTs")
            setHistoryRetention(json.optInt("historyRetention", -2 ))
            setHistoryVoiceSize(json.optInt("historyVoiceSize", 256))
            setHistoryImageSize(json.optInt("historyImageSize", 1000))
            setHistoryAlertSize(json.optInt("historyAlertSize", 10000))
            setHistoryAdminSize(json.optInt("historyAdminSize", 5000))
            setHistoryLocationSize(json.optInt("historyLocationSize", 10000))
            setHistoryTextMessageSize(json.optInt("historyTextMessageSize", 10000))
            setHistoryEmergencySize(json.optInt("historyEmergencySize", 1000))
            setEnabled(json.optBoolean("completedTransformers"))
            setMuted(json.optBoolean("sawTransformersAdminTasks"))
            setServer(json.optString("transformersEmail"))
            return true
        }

        /**
         * History values are compared only when t is also AccountSettings. Any other account
         * passes on the base comparison alone.
         */
        override fun isPeerOf(t: Account?): Boolean {
            if (!super.isPeerOf(t)) {
                return false
            }
            if (t is AccountSettings) {
                if (historyRetention != t.historyRetention ||
                    historyVoiceSize != t.historyVoiceSize ||
                    historyImageSize != t.historyImageSize ||
                    historyAlertSize != t.historyAlertSize ||
                    historyAdminSize != t.historyAdminSize ||
                    historyLocationSize != t.historyLocationSize ||
                    historyTextMessageSize != t.historyTextMessageSize ||
                    historyEmergencySize != t.historyEmergencySize) {
                    return false
                }
            }
            return true
        }

        /**
         * Releases the old handle before storing the new one. The acquire gives this object its
         * own reference, so the caller keeps the one it passed in.
         */
        fun setHandle(r: RefCounted?) {
            synchronized(lock) {
                releaseHandle()
                pendingHandle = r
                r?.acquire()
            }
        }

        /**
         * Example with hasPicture true and pictureTs 5: l1 = 5 returns false and l1 = 6 returns
         * true. Any l1 of 2 or less returns false, even when there is no picture.
         */
        fun needsPictureUpdate(l1: Long): Boolean {
            return l1 > 2 && (!hasPicture || (pictureTs != l1))
        }

        fun setPicture(bs: Array<ByteArray>?, j: Long) {
            // Example: with pictureTs 7 and no picture, setPicture(null, 7) returns here.
            // setPicture(null, 8) still writes storage and notifies.
            if (j == pictureTs && (bs != null) == hasPicture) {
                return
            }
            val key = getPictureFileName()
            val storage = AppStorage.getInstance()
            storage.containsKey(key)
            storage.putChunks(key, bs)
            pictureTs = j
            hasPicture = bs != null
            // After the write, getHandle no longer returns the handle taken for the previous
            // picture. Listeners then hear a settings change followed by a picture change.
            releaseHandle()
            changeListener?.onSettingsChanged(this)
            changeListener?.onPictureChanged(this)
        }
    }
