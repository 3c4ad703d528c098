/*
 * Single shared instance that loads address book members on start and reports whether it is ready.
 */
package app.roster.sort

import app.collections.ItemList
import com.seldezo.platform.RemoteConfigManager
import com.seldezo.platform.ServiceLocator
import com.seldezo.platform.addressbook.AddressBookSource

class Session private constructor() {
    companion object {
        private val instance = Session()

        fun obtain() = instance
    }

    private var contactList: ItemList? = null

    fun start() {
        contactList = AddressBookSource().members
    }

    /**
     * Not ready before start, with no members, when offline use is allowed, or when remote config
     * does not show the address book experiment.
     */
    fun isReady(): Boolean {
        val contactList = contactList ?: return false
        if (contactList.empty()) return false
        val network = ServiceLocator.getNetwork()
        if (network?.isOfflineAllowed == true) return false
        return RemoteConfigManager.instance.isAddressBookExperimentShown()
    }

}
