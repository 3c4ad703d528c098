/*
 * Runs the screen that imports and lists address book contacts. Its data lives in a shared
 * AddressBookState, which holds the controller that runs the import. onCreate reuses the current
 * state after recreation or builds a new one, choosing a source from the launch extras. It then
 * registers this activity as the controller's update listener through a weak reference.
 * onSearchForUsers turns contact lists into rows in three blocks: recent contacts, registered
 * contacts not already listed as recent, and all others under initial-letter headers. It passes
 * these rows to a SectionIndexerAdapter. The shared state is cleared only when the activity
 * finishes.
 */
package com.seldezo.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import com.seldezo.client.core.Analytics
import com.seldezo.core.Permissions
import com.seldezo.platform.AppServices
import app.collections.ItemList
import com.seldezo.platform.ObjectList
import com.seldezo.platform.TextUtils
import app.collections.StringUtils
import lib.app.util.ext.trackScreen
import app.roster.sort.ContactGroup as AddressBookContact
import net.beltator.R
import java.lang.ref.WeakReference
import java.text.Normalizer

class ImportUsersActivity : AddressBookActivity(), ContactSource.Listener {
    companion object {
        /**
         * Extra keys written by createIntent and read in onCreate and loadUsers; if a key changes
         * on one side only, the read falls back to its default, false or null.
         */
        private const val INTENT_EXTRA_IS_SIGNUP = "isSignUp"
        private const val INTENT_EXTRA_CONTACTS_ON_SELDEZO = "contactsOnSeldezo"
        private const val INTENT_EXTRA_NAME = "name"

        /**
         * A name extra equal to this value selects ContactInvitePicker instead of looking up a
         * contact list entry by that name.
         */
        private const val CONTACT_PICKER_NAME = "contact_picker_channel"

        /**
         * A null name makes onCreate use ContactsSearchController as the source.
         */
        @JvmStatic
        fun createIntent(context: Context, isSignUp: Boolean, contactsOnly: Boolean, name: String?): Intent =
            Intent(context, ImportUsersActivity::class.java).apply {
                putExtra(INTENT_EXTRA_IS_SIGNUP, isSignUp)
                putExtra(INTENT_EXTRA_CONTACTS_ON_SELDEZO, contactsOnly)
                putExtra(INTENT_EXTRA_NAME, name)
            }
    }

    /**
     * Assigned in onCreate before any other method here reads it; being lateinit, a read before
     * that throws.
     */
    private lateinit var state: AddressBookState
    /**
     * Despite its name, this holds whether the contacts permission was granted at the last check;
     * onResume compares against it to spot a newly granted permission.
     */
    private var signedIn = false
    /**
     * Taken from the launch extra; it adds the Next menu item and chooses the sign-up title.
     */
    private var isSignUp = false


    // Platform.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_import_users)

        signedIn = Permissions.hasContactsPermission()

        updateListStyle()

        // Only a fresh launch discards leftover state; after recreation the state from
        // AddressBookState.current() is reused with whatever it already imported.
        if (savedInstanceState == null) {
            AddressBookState.setCurrent(null)
        }

        val name = intent.getStringExtra(INTENT_EXTRA_NAME)
        val contactsOnly = intent.getBooleanExtra(INTENT_EXTRA_CONTACTS_ON_SELDEZO, false)
        isSignUp = intent.getBooleanExtra(INTENT_EXTRA_IS_SIGNUP, false)

        // The import starts only when a new state is built here; a reused state keeps its running
        // or finished import.
        state = AddressBookState.current() ?: AddressBookState(null).apply {
            source = when {
                name == CONTACT_PICKER_NAME -> ContactInvitePicker()
                name != null -> ContactPicker(AppServices.session()?.contactList?.findByNameAndType(name, 1) as app.contacts.Channel?)
                else -> ContactsSearchController(isSignUp)
            }
            controller().setRegisteredContactsOnly(contactsOnly)
            controller().startImport()
        }
        // The weak reference keeps the controller from holding this activity alive; onDestroy
        // clears it, and publishResults runs for both new and reused state.
        state.controller().updateListenerRef = WeakReference(this)
        state.controller().publishResults()
        // Storing the state here is what lets a recreated activity find it in
        // AddressBookState.current().
        AddressBookState.setCurrent(state)

        updateTitle()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        if (menu != null) {
            val sv = searchView()
            val filter = state.controller().filterText
            // A filter left from before recreation restarts the search with it, so the search view
            // matches the controller's filterText.
            if (filter != null) {
                sv?.startSearchWith(filter, state.controller())
            }
            val searchActive = sv?.isSearching() ?: false

            // Items are placed after any already present; for example, with 2 existing items,
            // search goes at 2 and Next at 3, and while searching, Next takes 2.
            var position = menu.size()
            if (!searchActive) {
                val mi = menu.add(0, R.id.menu_search_user, position, AppServices.strings().get("search_in_users"))
                mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
                setMenuItemAction(mi, false, true, "ic_search")
                position++
            }

            if(isSignUp) {
                menu.add(0, R.id.menu_next, position, "Next")
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            }
        }

        return true
    }

    override fun onDestroy() {
        super.onDestroy()

        // The listener reference is cleared on every destroy, including a rotation; the import is
        // cancelled and the shared state dropped only when finishing.
        state.controller().updateListenerRef.clear()

        if (isFinishing) {
            state.controller().cancelImport()
            AddressBookState.setCurrent(null)
        }

        hideProgress()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // Home first lets handleBackNavigation close an active search, and the activity
                // finishes only when it did not.
                if (!handleBackNavigation()) {
                    finish()
                }
                true
            }

            R.id.menu_search_user -> {
                val sv = searchView() ?: return false
                // The item toggles the search: null ends an active search, while the controller
                // starts one; the menu is rebuilt only when startSearch reports a change.
                if (sv.startSearch(if (sv.isSearching()) null else state.controller())) {
                    invalidateOptionsMenu()
                }
                false
            }

            R.id.menu_next -> {
                finish()
                true
            }

            else -> false
        }
    }

    override fun onPause() {
        super.onPause()
        if (isFinishing) {
            KeyboardUtils.hide(this)
        }
    }

    override fun onResume() {
        super.onResume()

        val analytics = Analytics.getAnalytics()
        analytics.trackScreen("/ImportAddressBook")

        // A permission newly granted since the last check resets the controller; losing it causes
        // no reset, and while it is missing it is requested on every resume.
        val l = Permissions.hasContactsPermission()
        if (signedIn != l) {
            if (l) {
                state.controller().reset()
            }
        }
        signedIn = l

        if (!l) {
            checkPermissions(true, 16, null)
        }
    }


    private fun restoreListAdapter() {
        updateListStyle()

        val ex = findViewById<ListViewEx>(R.id.listImportAll)
        val adapter = ListViewHelper.getAdapter(ex)

        // Detaching and reattaching the same adapter makes the list recreate its rows with the
        // divider style just applied.
        ex.adapter = null
        if (adapter != null) {
            ex.adapter = adapter
        }
    }

    private fun updateListStyle() {
        val app = SeldezoBaseApplication.getInstance()
        val sides = SeldezoBaseApplication.getOverscrollBottom(!isEmbedded())

        val dd = app.createDividerDrawable(false, true, false)

        val dh = SeldezoBaseApplication.getDividerHeight()
        findViewById<ListViewEx>(R.id.listImportAll).divider = dd
        findViewById<ListViewEx>(R.id.listImportAll).dividerHeight = dh
        findViewById<ListViewEx>(R.id.listImportAll).setBaseBottomOverscroll(sides)
    }

    private fun updateNotFoundText() {
        val notFound = findViewById<TextView>(R.id.textImportAllNotFound)

        // Without permission, the empty text explains the missing permission rather than saying no
        // contacts were found.
        val key = when {
            !signedIn -> "add_contact_import_all_error_permission"
            else -> "add_contact_import_all_not_found"
        }

        notFound.text = AppServices.strings().get(key)
    }

    override fun updateTitle() {
        val title = when {
            isSignUp -> AppServices.strings().get("add_contact_on_sign_up_title")
            else -> AppServices.strings().get("add_contact_address_book_title")
        }

        setTitle(title)
        updateNotFoundText()
        // Rebuilding the menu here keeps the search and Next items in step with the current state.
        invalidateOptionsMenu()
    }


    // Events.
    override fun refreshView() {
        super.refreshView()
        restoreListAdapter()
    }

    /**
     * Rebuilds every row from scratch on each call; each header adds a NamedCode with its row
     * index, which the section adapter uses for fast scroll.
     */
    override fun onSearchForUsers(contacts: ItemList, recentContacts: ItemList) {
        val list = findViewById<ListViewEx>(R.id.listImportAll) ?: return
        val text = findViewById<TextView>(R.id.textImportAllNotFound)
        val adapter = ListViewHelper.getAdapter(list)

        val tag = pictures

        list.setFastScrollEnabled(true)
        list.setFastScrollAlwaysVisible(true)

        val rows = ObjectList()
        val headers = ArrayList<NamedCode>()
        val ls = AppServices.strings()
        // Recent contacts already shown, used below to keep them out of the registered block.
        val contacted = ArrayList<AddressBookContact>()
        val emptyTitle = ls.get("address_book_contacts_fast_scroll_short_title")




        // Recently contacted people.
        if (!recentContacts.empty()) {

            // Add the recent contacts header cell.

            val recentlyContacted = ls.get("add_contact_import_recent")
            // The header's index is taken before its row is added, so it points at the header row
            // itself; with no rows yet, that index is 0.
            headers.add(NamedCode(recentlyContacted, rows.size, emptyTitle))
            rows.add(AddressBookContactItem(recentlyContacted))

            // Add cells for each recently contacted person.

            val recent = recentContacts
            val count1 = recent.size
            var index1 = 0
            while(index1 < count1) {
                val ac = recent[index1] as AddressBookContact
                val aci = AddressBookContactItem(ac, tag)
                aci.setListener(this)
                rows.add(aci)
                contacted.add(ac)
                index1++
            }
        }




        // Registered users that are not already listed as recent.

        val availableTitle = ls.get("add_contact_import_seldezo")
        val registered: ItemList = ObjectList()
        val count2 = contacts.size
        var index2 = 0
        while(index2 < count2) {
            val ac = contacts[index2] as AddressBookContact
            // Only contacts with entries count as registered, and one that isSameContact with a
            // recent contact is skipped so it appears once; each contact is scanned against the
            // whole recent list.
            if (ac.hasEntries()) {
                val rcScan = contacted.iterator()
                var rc: AddressBookContact? = null
                while (rcScan.hasNext()) {
                    val nextRc = rcScan.next()
                    if (nextRc.isSameContact(ac)) {
                        rc = nextRc
                        break
                    }
                }
                if (rc == null) {
                    registered.add(ac)
                }
            }
            index2++
        }

        // The registered header appears only when at least one such contact remains, so an empty
        // block shows no header.
        if (!registered.isEmpty()) {
            headers.add(NamedCode(availableTitle, rows.size, emptyTitle))
            rows.add(AddressBookContactItem(availableTitle))

            val registeredItems = registered
            val count = registeredItems.size
            var index = 0
            while(index < count) {
                val ac = registeredItems[index] as AddressBookContact
                val aci = AddressBookContactItem(ac, tag)
                aci.setListener(this)
                rows.add(aci)
                index++
            }
        }





        // Add cells for each remaining contact, with a header cell whenever the initial changes.

        val all = contacts
        val count3 = all.size
        var index3 = 0
        var currentTitle = ""
        while(index3 < count3) {
            val ac = all[index3] as AddressBookContact
            // Contacts with entries were placed in the registered block (or the recent one), so
            // only contacts without entries reach this alphabetical block.
            if (ac.hasEntries()) {
            }
            else {
                // A contact whose display name compares equal to the empty string is left out of
                // the list.
                val showEntry = StringUtils.compareNullSafe(ac.displayName, "") != 0 ||
                        ac.hasEntries()
                if (showEntry) {
                    val aci = AddressBookContactItem(ac, tag)
                    val title = aci.name
                    var section: String?

                    if (!TextUtils.isEmpty(title)) {
                        // The section is "#" when the item name equals its group's display name,
                        // and "&" when the first character is not a letter. Otherwise it is the
                        // first character passed through toUpperCaseLexicographically and NFD,
                        // with combining marks removed, so É and E share one header.
                        section = when {
                            aci.contactGroup != null && aci.contactGroup.displayName != null && title == aci.contactGroup.displayName -> "#"
                            !title[0].isLetter() -> "&"
                            else -> {
                                // Strip accents so that letters with diacritics share a header.
                                val normalized = Normalizer.normalize(TextUtils.toUpperCaseLexicographically(title.take(1)), Normalizer.Form.NFD)
                                Regex("\\p{InCombiningDiacriticalMarks}+").replace(normalized, "")
                            }
                        }

                        // One header is added per run of equal sections; contacts with the same
                        // initial that are not adjacent get a second header.
                        if (currentTitle == section) {
                            section = null
                        }
                    }
                    else {
                        section = null
                    }

                    if (section != null) {
                        headers.add(NamedCode(section, rows.size, section))
                        rows.add(AddressBookContactItem(section))
                        currentTitle = section
                    }

                    aci.setListener(this)
                    rows.add(aci)
                }
            }

            index3++
        }





        // Finish.

        val headersArray = headers.toTypedArray()


        // The first call installs a new SectionIndexerAdapter; later calls update that adapter in
        // place, and any other adapter type is replaced.
        val lsa = adapter as? SectionIndexerAdapter
        if (lsa == null) {
            val sectionAdapter = SectionIndexerAdapter(headersArray)
            sectionAdapter.setItems(rows)
            list.adapter = sectionAdapter
        }
        else {
            lsa.setItems(rows)
            lsa.setSections(headersArray)
            lsa.notifyDataSetChanged()
        }


        // Visibility is set only when it differs: with no rows the not-found text shows and the
        // list hides, and otherwise the reverse.
        val itemCount = rows.size
        val empty = itemCount == 0

        if (text != null) {
            if (text.getVisibility() != View.VISIBLE && empty) {
                text.setVisibility(View.VISIBLE)
            }
            else if (text.getVisibility() != View.GONE && !empty) {
                text.setVisibility(View.GONE)
            }
        }

        if (list.getVisibility() != View.GONE && empty) {
            list.setVisibility(View.GONE)
        }
        else if (list.getVisibility() != View.VISIBLE && !empty) {
            list.setVisibility(View.VISIBLE)
        }
    }

    override fun onSearchingForUsers() {
        // While searching, the list shows and the not-found text hides, so an earlier empty result
        // does not stay behind the progress indicator.
        val text = findViewById<TextView>(R.id.textImportAllNotFound)
        if (text.visibility != View.GONE) {
            text.visibility = View.GONE
        }
        val list = findViewById<ListViewEx>(R.id.listImportAll)
        if (list.visibility != View.VISIBLE) {
            list.visibility = View.VISIBLE
        }

        val ls = AppServices.strings()
        val msg = ls.get("searching")
        showProgress(msg)
    }

    override fun refreshList() {
        val ex = findViewById<ListViewEx>(R.id.listImportAll)
        val adapter = ListViewHelper.getAdapter(ex)
        adapter?.notifyDataSetChanged()
    }

    override fun onAddressBookUpdated() {
        updateNotFoundText()
        hideProgress()
    }

    override fun onContactClick(contact: AddressBookContact) {
        // Actions need a signed-in session; without one an error is shown and the controller
        // clears that contact's state instead of starting an action.
        val isSignedIn: Boolean = AppServices.session()?.isSignedIn() == true
        if (!isSignedIn) {
            showError(AppServices.strings().get("error_not_signed_in"))
            state.controller().clearContactState(contact, this)
        }
        else {
            state.controller().startAction(this, contact, this)
        }
    }

    /**
     * Returns true when back only closed an active search, also clearing filterText so recreation
     * does not restore it. Otherwise it cancels any running import and returns false, so
     * onOptionsItemSelected finishes the activity.
     */
    override fun handleBackNavigation(): Boolean {
        val sv = searchView()
        if (sv?.isSearching() != true) {
            if (state.controller().isImporting) {
                state.controller().cancelImport()
            }
            return false
        }
        else {
            sv.startSearch(null)
            state.controller().filterText = null
            invalidateOptionsMenu()
            return true
        }
    }

    /**
     * Unless the list is limited to registered contacts, this resets the controller and sets
     * signedIn, so onResume does not reset again for the same grant.
     */
    override fun loadUsers() {
        val isContactsOnly = intent.getBooleanExtra(INTENT_EXTRA_CONTACTS_ON_SELDEZO, false)
        if (!isContactsOnly) {
            signedIn = true
            state.controller().reset()
        }
    }
}
