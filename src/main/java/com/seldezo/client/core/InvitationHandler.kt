/*
 * Acts on invitation results for one client session. An accepted contact becomes an analytics
 * event sent through the call handler, while failed contacts and accepted channels queue work
 * through runOnSession.
 */
package com.seldezo.client.core

import com.seldezo.client.core.analytics.BasicAnalyticsEvent
import com.seldezo.client.core.analytics.ContactEvent
import com.seldezo.client.core.analytics.SigninError
import com.seldezo.client.core.invitations.ConnectionCallback

class InvitationHandler(private val client: ClientSession) : ConnectionCallback {
    override fun onContactAccepted(name: String, code: String) {
        val sink = ServiceLocator.getCallHandler()
        val muted = client.isMuted
        // The invitation counts as new only when the client is muted and exactly one account
        // exists; "new" is then 1, else 0.
        val isNew = muted && client.getAccountManager().count == 1
        val event = BasicAnalyticsEvent("invitation_accepted")
        event.putProperty("new", if (isNew) 1 else 0)
        event.withFlags(16)
        sink.send(ContactEvent(event))
    }

    override fun onContactFailed(name: String, code: String) {
        client.runOnSession {
            client.sendMessage(name, code)
        }
    }

    override fun onChannelsAccepted(names: Array<String>, groupId: String?, region: String?) {
        if (client.isSignedIn && names.isNotEmpty()) {
            client.runOnSession {
                client.subscribeToUsers(names, true, SigninError.INVITATION)
            }
        }
        // Subscribing needs sign-in and at least one name, but the group state is set regardless;
        // only a null groupId skips it.
        if (groupId == null) {
            return
        }
        client.runOnSession {
            client.setUserState(groupId, true, region, true, true)
        }
    }
}
