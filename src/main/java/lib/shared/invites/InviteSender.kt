package lib.shared.invites

import app.collections.ItemList
import app.roster.sort.ContactGroup
import com.seldezo.client.core.InvitationSender
import com.seldezo.platform.AppServices
import com.seldezo.platform.ObjectList

/**
 * Sends the invitation of one address-book contact (ContactInvitePicker): the contact's phone
 * numbers and e-mail addresses go to the invitation service (InvitationSender), and the outcome is
 * reported once to the callback. A send is known by the request code of the screen that started
 * it; cancel drops its pending outcome.
 */
object InviteSender {
    private val pending = HashMap<Int, (InviteResult) -> Unit>()

    @JvmStatic
    fun send(requestCode: Int, contact: ContactGroup, callback: (InviteResult) -> Unit) {
        synchronized(pending) {
            pending[requestCode] = callback
        }
        val phones = ObjectList()
        val emails = ObjectList()
        ContactGroup.partitionContacts(ObjectList(contact), null, null, phones, emails)
        val sender = object : InvitationSender() {
            /** The service answered: the invitation went out to the listed addresses. */
            override fun onNoInvitations(token: String?, users: ItemList?, channels: ItemList?) {
                val sent = (users != null && !users.empty()) || (channels != null && !channels.empty())
                finish(requestCode, if (sent) {
                    InviteResult(true, AppServices.getLocalizer().getString("add_contact_invite_sent"))
                } else {
                    InviteResult(false, AppServices.getLocalizer().getString("invite_friends_invitation_service_error"))
                })
            }

            override fun onInvitationError() {
                finish(requestCode, InviteResult(false, AppServices.getLocalizer().getString("invite_friends_invitation_service_error")))
            }
        }
        sender.sendInvitations(AppServices.getClient()?.getUsername(), phones, emails, null, true)
    }

    @JvmStatic
    fun cancel(requestCode: Int) {
        synchronized(pending) {
            pending.remove(requestCode)
        }
    }

    private fun finish(requestCode: Int, result: InviteResult) {
        val callback = synchronized(pending) { pending.remove(requestCode) }
        callback?.invoke(result)
    }
}
