package com.seldezo.ui

import android.view.View
import com.seldezo.platform.AppServices
import com.seldezo.platform.ObjectList
import com.seldezo.ui.events.EventBus
import lib.core.events.AppEvent

/**
 * Invite button listener. Made for the add-user screen, a click sends an invitation to the e-mail
 * address typed in its search (the invite button shows only for an address): AddUserSearch shows
 * the progress, builds the invite link and closes the screen.
 */
class InviteClickListener(private val activity: AddUserActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        val emails = ObjectList(activity.lastQuery)
        AddUserSearch(activity).sendInvitations(AppServices.getClient()?.getUsername(), null, emails, null, true)
    }

    /**
     * Stateless singleton shared by all invite buttons. A click only publishes an app event, and bus
     * subscribers decide what happens.
     */
    companion object : View.OnClickListener {
        override fun onClick(v: View?) {
            EventBus.send(AppEvent(174))
        }
    }
}
