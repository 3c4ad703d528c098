package com.seldezo.ui

import android.app.Activity
import android.os.Handler
import app.roster.sort.ContactGroup as AddressBookContact
import com.seldezo.client.core.InvitationSender
import app.invite.InviteType
import app.picture.cache.Contact
import app.collections.BackgroundTask
import app.collections.ItemList
import app.collections.StringHelper
import com.seldezo.platform.AppGlobals
import com.seldezo.platform.ObjectList
import com.seldezo.platform.PowerManagerImpl
import java.lang.ref.WeakReference
import java.util.Locale

/**
 * Loads address book contacts on one background task and filters them on another. Results are
 * published to the weakly referenced listener on the handler's thread.
 */
abstract class AddressBookSearcher : SearchListener {

    /** The text being searched for. */
    var filterText: String? = null
    /** Whether the contacts of the notifications manager are used. */
    var fromNotifications = false
    /** Whether only the contacts registered on Seldezo (those with entries) are published. */
    private var registeredContactsOnly = false

    /**
     * Guards the swaps of baseContacts and contacts between the background tasks and the handler's
     * thread.
     */
    internal val lock = Any()
    /**
     * Bound to the looper of the thread that creates the searcher, so that thread must have one.
     * Filter results and the import timeout run there.
     */
    private val handler = Handler()
    internal var baseContacts: ItemList = ObjectList()
    internal var contacts: ItemList = ObjectList()
    internal var otherContacts: ItemList = ObjectList()
    internal var notificationContacts: ItemList = ObjectList()
    private var importTask: BackgroundTask? = null
    private var importTimeout: Runnable? = null
    internal var filterTask: BackgroundTask? = null

    /** A reference to the user list that will receive any updates from this searcher. */
    var updateListenerRef = WeakReference<Any?>(null)

    private class ImportUsersTask(
        private val searcher: AddressBookSearcher,
        tag: String,
    ) : BackgroundTask(tag) {
        override fun execute() {
            // Load the address book contacts. The power lock startImport took ends with the load,
            // whether the task was stopped or not.
            val baseContacts = try {
                searcher.loadAddressBook()
            } finally {
                PowerManagerImpl.getInstance().release("import users")
            }
            // Results of a stopped task are dropped. A null load becomes an empty list, so
            // baseContacts is never null.
            if (!canceller.isSignaled()) {
                synchronized(searcher.lock) {
                    searcher.baseContacts = baseContacts ?: ObjectList()
                }
                // The loaded contacts are the results until a filter is typed; they are handed to
                // the listener on the handler's thread, as the filter's results are.
                searcher.handler.post {
                    synchronized(searcher.lock) {
                        searcher.contacts = searcher.baseContacts
                    }
                    val listener = searcher.updateListenerRef.get() as UserListListener?
                    listener?.onUsersUpdated(if (searcher.registeredContactsOnly) searcher.registeredOf(searcher.contacts) else searcher.contacts, searcher.otherContacts)
                    listener?.onUsersLoaded()
                }
            }
        }
    }

    private class FilterContactsTask(
        private val searcher: AddressBookSearcher,
        private val filterText: String?,
        tag: String,
    ) : BackgroundTask(tag) {
        override fun execute() {
            val contacts: ItemList
            // A null or empty filter gives all the loaded contacts.
            if (filterText == null || filterText.isEmpty()) {
                contacts = synchronized(searcher.lock) {
                    searcher.baseContacts
                }
            } else {
                // Only the reference is read under the lock and filtering runs on that snapshot.
                // An import that finishes meanwhile assigns a new list and leaves this one
                // untouched.
                val currentContacts = synchronized(searcher.lock) {
                    searcher.baseContacts
                }
                // The text is lowercased once with Locale.ROOT to match the Locale.ROOT
                // lowercasing in filterContacts.
                contacts = filterContacts(searcher, currentContacts, filterText.lowercase(Locale.ROOT))
            }

            // Hand the filtered results to the listener.
            if (!canceller.isSignaled()) {
                // The assignment and publishing happen on the handler's thread, where
                // publishResults reads contacts.
                searcher.handler.post {
                    synchronized(searcher.lock) {
                        searcher.contacts = contacts
                    }
                    searcher.publishResults()
                }
            }
        }
    }

    /**
     * Used as the import timeout: it publishes whatever state exists when it fires.
     */
    private class ContactsUpdateTask (
        private val searcher: AddressBookSearcher,
    ) : Runnable {
        override fun run() {
            searcher.publishResults()
            // Also drops any other pending post of this same runnable.
            searcher.handler.removeCallbacks(this)
        }
    }

    /**
     * Shows the progress on the listener while importing, otherwise passes the results to it.
     */
    fun publishResults() {
        // While the import task is active, the listener is only told to show progress.
        if (isImporting) {
            val listener = updateListenerRef.get() as UserListListener?
            listener?.onShow()
        } else {
            val listener = updateListenerRef.get() as UserListListener?
            listener?.onUsersUpdated(if (registeredContactsOnly) registeredOf(this.contacts) else this.contacts, this.otherContacts)
        }
    }

    /** Limits the published contacts to those registered on Seldezo. */
    fun setRegisteredContactsOnly(value: Boolean) {
        registeredContactsOnly = value
    }

    private fun registeredOf(list: ItemList): ItemList {
        val result = ObjectList()
        for (i in 0 until list.size) {
            val contact = list[i] as AddressBookContact
            if (contact.hasEntries()) {
                result.add(contact)
            }
        }
        return result
    }

    fun createSelectionAction(context: Activity, contact: AddressBookContact, updateListener: UserListListener, type: InviteType, selected: Contact?): InvitationSender {
        return GoogleApiAuthenticator(this, context, type, WeakReference(context), contact, updateListener, selected)
    }

    /**
     * Whether or not the address book import is in progress.
     */
    val isImporting: Boolean
        get() = importTask != null && importTask!!.isActive()

    override fun getSize(): Int = 40

    /**
     * Reading returns the search hint; setting starts filtering by the given text.
     */
    override fun getSearchHint(): String? = AppGlobals.getDeviceInfo().getString("search_in_users")

    override fun setValue(text: String?) {
            filterText = text

            // Blocks until the previous filter finishes, so at most one filter task runs at a
            // time.
            filterTask?.stopAndJoin()
            val task = com.seldezo.ui.FilterContactsTask(this, text, "filter users")
            filterTask = task
            task.start()
        }

    /**
     * Starts the contacts import.
     */
    fun startImport() {
        val client = SeldezoBase.get().client
        val notificationsManager = client.notificationsManager
        val list = notificationsManager.onStart()
        notificationContacts = if (fromNotifications && list != null) list else ObjectList()
        if (updateListenerRef.get() != null) {
            val listener = updateListenerRef.get() as UserListListener?
            listener?.onShow()
        }
        importTask = ImportUsersTask(
            this,
            "address book"
        )
        importTimeout = com.seldezo.ui.ContactsUpdateTask(this)
        PowerManagerImpl.getInstance().acquire("import users")
        importTask!!.start()
        // After 5000 ms the current state is published. If the import is still active, the
        // listener only gets onShow again.
        handler.postDelayed(importTimeout!!, 5000)
    }

    /**
     * Interrupts and releases the import task and timeout runnable.
     */
    open fun cancelImport() {
            importTask?.interruptThread()
            // Clearing the task makes isImporting false at once.
            importTask = null

            if (importTimeout != null) {
                handler.removeCallbacks(importTimeout!!)
            }

            filterTask?.stopAndJoin()
            filterTask = null
    }

    /**
     * Cancels the import, clears the loaded lists and starts a new import.
     */
    fun reset() {
        // The old import is cancelled before the lists are cleared and a new import starts.
        cancelImport()
        baseContacts = ObjectList()
        notificationContacts = ObjectList()
        startImport()
    }

    fun clearContactState(contact: AddressBookContact, updateListener: UserListListener) {
        contact.isPinned = false
        updateListener.onHide()
    }

    /**
     * Called on the import task's thread. A null result is treated as an empty list.
     */
    protected abstract fun loadAddressBook(): ItemList?
    abstract fun loadAlternateContacts(): ItemList

    abstract fun startAction(context: Activity, contact: AddressBookContact, updateListener: UserListListener)

    companion object {
        /**
         * Returns the contacts whose name, Seldezo name, phone number or aliases contain the lower case [text].
         */
        @JvmStatic
        fun filterContacts(searcher: AddressBookSearcher, list: ItemList?, text: String): ItemList {
            // Match order: the name, then the Seldezo name for contacts with entries. Contacts
            // without entries are matched by phone digits, or by aliases when they have no phone.
            // Each contact is added at most once.
            val result = ObjectList()
            if (list != null) {
                for (i in 0 until list.size) {
                    // Every element must be an AddressBookContact, or the cast throws.
                    val contact = list[i] as AddressBookContact

                    if (contact.displayName != null && contact.displayName.lowercase(Locale.ROOT).contains(text)) {
                        result.add(contact)
                    } else if (contact.hasEntries() && contact.primaryEntry.lowercase(Locale.ROOT).contains(text)) {
                        result.add(contact)
                    } else if (!contact.hasEntries()) {
                        val searchTextAsPhone = StringHelper.normalizePhone(text)
                        // Phone matching is skipped when the normalized search text is empty.
                        if (searchTextAsPhone.isNotEmpty() && contact.number != null) {
                            val phone = StringHelper.normalizePhone(contact.number)
                            if (phone.contains(searchTextAsPhone)) {
                                result.add(contact)
                                // Skips the alias check, since the contact is already added.
                                continue
                            }
                        }

                        // Contacts without a phone number are matched by their aliases.
                        if (contact.number == null && contact.aliases != null) {
                            for (n in 0 until contact.aliases.size) {
                                val alias = contact.aliases[n] as String
                                if (alias.lowercase(Locale.ROOT).contains(text)) {
                                    result.add(contact)
                                    // Stops at the first matching alias so the contact is not
                                    // added twice.
                                    break
                                }
                            }
                        }
                    }
                }
            }
            return result
        }
    }
}
