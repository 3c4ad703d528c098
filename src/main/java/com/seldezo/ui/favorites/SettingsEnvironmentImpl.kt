/*
 * On a settings change, reapplies favorites to the current session's contact store when both
 * exist. If a session exists, it then posts code 161 with that session to AppLog.
 */
package com.seldezo.ui.favorites

import com.seldezo.client.core.AppLog
import app.contacts.ContactList
import com.seldezo.client.core.ClientSession
import com.seldezo.client.core.SettingObserver
import com.seldezo.platform.AppGlobals

class SettingsEnvironmentImpl internal constructor() : SettingObserver {

    override fun onChanged() {
        val session: ClientSession? = AppGlobals.network
        if (session != null) {
            val contacts: ContactList? = session.contactStore
            if (contacts != null) {
                FavoritesManager.instance.applyFavoritesFor(contacts)
            }
        }

        // The session is read again here, so the post depends only on a session existing, not on
        // the contact store.
        val session2: ClientSession? = AppGlobals.network
        if (session2 != null) {
            AppLog.post(161, session2)
        }
    }
}
