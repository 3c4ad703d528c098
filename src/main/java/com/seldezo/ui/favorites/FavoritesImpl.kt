package com.seldezo.ui.favorites

import android.content.Context
import app.contacts.ContactItem
import app.contacts.ContactList
import app.json.Json
import com.seldezo.client.core.FavoriteAddRequest
import com.seldezo.client.core.FavoriteRemoveRequest
import com.seldezo.client.core.AppLog
import com.seldezo.platform.AppGlobals
import com.seldezo.platform.RemoteConfigManager
import com.seldezo.ui.SeldezoBase
import org.json.JSONObject
import kotlin.jvm.internal.Ref

/**
 * The user's favourite contacts and channels, kept on the server's "favorites" list and mirrored
 * here per account (FavoriteState, stored as JSON). Contacts that are favourites carry the flag
 * (ContactItem.isMuted is the favourite flag the lists sort by).
 */
class FavoritesImpl : Favorites {

    /** One favourite: its name, the server's id for the entry, and whether it is a channel. */
    data class SeldezoFavorite(val name: String, val id: String, val channel: Boolean = false)

    /** What is kept per account: the time of the last change and the favourites by kind. */
    data class FavoriteState(
        val timeStamp: Long = 0L,
        val channels: List<SeldezoFavorite> = emptyList(),
        val others: List<SeldezoFavorite> = emptyList()
    )

    /** The data of one item of the server list. */
    data class SeldezoData(val name: String, val channel: Boolean = false)

    /** One item of the server list. */
    data class SeldezoItem(val id: String, val ts: Long, val data: SeldezoData)

    /** The server list with its items. */
    data class SeldezoList(val id: String, val ts: Long, val items: List<SeldezoItem>?)

    /** The server's answer to an add: the time of the change and the new entry's id. */
    data class FavoriteAddResult(val ts: Long, val id: String)

    /** The server's answer to a remove: the time of the change. */
    data class FavoriteRemoveResult(val ts: Long)

    private val lock = Any()
    private var state = FavoriteState()
    private var accountKey: String? = null

    init {
        SeldezoBase.addListener(FavoriteAccountListener())
    }

    override fun isEnabled(): Boolean = RemoteConfigManager.instance.isFavoritesEnabled()

    override fun isFavoritable(contact: ContactItem?): Boolean = ContactFavorites.canFavorite(contact)

    override fun add(contact: ContactItem?) {
        ContactFavorites.addContact(contact)
    }

    override fun remove(contact: ContactItem?) {
        removeContact(contact)
    }

    fun isFavorite(contact: ContactItem?): Boolean {
        val name = contact?.name ?: return false
        val list = synchronized(lock) { if (contact.isGroupLike) state.channels else state.others }
        return list.any { it.name.equals(name, ignoreCase = true) }
    }

    /** Asks the server to take the contact's entry (its id) off the favourites; the answer updates the state. */
    fun removeContact(contact: ContactItem?) {
        if (contact == null || contact.name == null) {
            return
        }
        val id = synchronized(lock) { (if (contact.isGroupLike) state.channels else state.others) }
            .firstOrNull { it.name.equals(contact.name, ignoreCase = true) }?.id ?: return
        AppGlobals.fileStore.logInfo("(FAVORITES) remove $contact")
        FavoriteAddRequest(
            AppGlobals.network,
            contact.name,
            contact.isGroupLike,
            FavoriteChangeHandler.REMOVE_HANDLER,
            FavoriteRemoveRequest.buildRemoveCommand(id)
        ).start(null, null)
    }

    /** The server added name (entry id) at time ts. */
    fun storeFavorite(name: String, id: String, isChannel: Boolean, ts: Long) {
        synchronized(lock) {
            val entry = SeldezoFavorite(name, id, isChannel)
            state = if (isChannel) {
                state.copy(timeStamp = ts, channels = state.channels.filterNot { it.name.equals(name, true) } + entry)
            } else {
                state.copy(timeStamp = ts, others = state.others.filterNot { it.name.equals(name, true) } + entry)
            }
        }
        saveState()
    }

    /** The server removed name at time ts. */
    fun removeFavoriteEntry(name: String, isChannel: Boolean, ts: Long) {
        synchronized(lock) {
            state = if (isChannel) {
                state.copy(timeStamp = ts, channels = state.channels.filterNot { it.name.equals(name, true) })
            } else {
                state.copy(timeStamp = ts, others = state.others.filterNot { it.name.equals(name, true) })
            }
        }
        saveState()
        refreshFavorites()
    }

    /** Marks the contacts of the list that are favourites; true when any flag changed. */
    fun applyFavoritesFor(contacts: ContactList): Boolean {
        val changed = Ref.BooleanRef()
        contacts.forEachEntry(ContactChangeListener(contacts, changed))
        return changed.element
    }

    /** Applies the favourites to the current contacts and tells the lists when that changed them. */
    fun refreshFavorites() {
        val session = AppGlobals.network ?: return
        val contacts: ContactList = session.contactStore ?: return
        if (applyFavoritesFor(contacts)) {
            AppLog.post(161, session)
        }
    }

    fun serialize(): String {
        val s = synchronized(lock) { state }
        return Json.codec.toJson(s, FavoriteState::class.java) ?: "{}"
    }

    fun load(json: JSONObject?) {
        val loaded = if (json == null) null else
            Json.codec.fromJson(json.toString(), FavoriteState::class.java) as FavoriteState?
        synchronized(lock) {
            state = loaded ?: FavoriteState()
        }
    }

    /** The account changed: its favourites are read from storage and applied. */
    fun loadState() {
        val key = currentAccountKey()
        synchronized(lock) { accountKey = key }
        val stored = if (key == null) null else prefs().getString(key, null)
        try {
            load(if (stored == null) null else JSONObject(stored))
        } catch (e: Throwable) {
            AppGlobals.fileStore.logError("(FAVORITES) Failed to read the stored favorites", e)
            load(null)
        }
        refreshFavorites()
    }

    private fun saveState() {
        val key = synchronized(lock) { accountKey } ?: currentAccountKey() ?: return
        prefs().edit().putString(key, serialize()).apply()
    }

    private fun currentAccountKey(): String? = AppGlobals.network?.getUsername()

    private fun prefs() = SeldezoBase.getInstance().getSharedPreferences("favorites", Context.MODE_PRIVATE)
}
