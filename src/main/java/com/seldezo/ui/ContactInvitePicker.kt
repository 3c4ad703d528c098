/*
 * Lets the user invite a contact by picking one of its phone numbers or email addresses.
 * startAction either passes a hidden contact straight to the client or fills the shared phones and
 * emails lists and shows an InviteMenu built from them. Picking a menu item calls invite, which
 * shows a progress dialog and starts InviteSender. The send result is handed to inviteSend on the
 * main thread. invite stores requestCode, and cancelImport later uses it to stop a pending send.
 */
package com.seldezo.ui

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.seldezo.core.icons.IconFactory
import com.seldezo.platform.AppServices
import com.seldezo.platform.addressbook.AddressBookImpl
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import com.seldezo.platform.ObjectList
import app.roster.sort.ContactGroup as AddressBookContact
import lib.shared.invites.InviteSender
import net.beltator.R

/**
 * Encapsulates the functionality to choose a contact address for invitation.
 */
class ContactInvitePicker : AddressBookSearcher() {
    /**
     * Read from the launching intent on each invite, or -1 when the extra is absent; cancelImport
     * cancels the send with this same code.
     */
    private var requestCode = 0
    /**
     * Filled by partitionContacts on each startAction, together with phones, and cleared before
     * each use, so only the current contact's addresses are in them.
     */
    private val emails = ObjectList()
    private val phones = ObjectList()

    /**
     * Sends a [contact] invitation.
     * */
    fun invite(context: Activity, contact: AddressBookContact, updateListener: UserListListener) {
        val title: String = AppServices.getLocalizer().getString("invite_sending")
        val dialog = ProgressDialogController()
        dialog.show(
            context,
            title,
            false
        )
        // The dialog cannot be cancelled, so it stays up until inviteSend dismisses it after the
        // result.
        dialog.setIcon(IconFactory.getIcon("ic_accept"))
        dialog.setCancelable(false)
        // Begin job
        requestCode = context.intent.getIntExtra("extra_request_code", -1)
        // The result is passed to inviteSend in a main-thread coroutine, because that function
        // changes the dialog and suspends during its display delay.
        InviteSender.send(requestCode, contact) { result ->
            GlobalScope.launch(Dispatchers.Main) {
                inviteSend(result, dialog, contact, this@ContactInvitePicker, updateListener)
            }
        }
    }

    /**
     * The base import is cancelled first, then the pending invitation send under the stored
     * request code.
     */
    override fun cancelImport() {
        super.cancelImport()
        // stop pending invitation request
        InviteSender.cancel(requestCode)
    }

    /**
     * Contacts from the client are merged into a new empty list, and that merged list is returned.
     */
    protected override fun loadAddressBook(): app.collections.ItemList {
        val result = ObjectList()
        return AddressBookContact.mergeContacts(SeldezoBaseApplication.get().client, result, null)
    }

    override fun loadAlternateContacts(): ObjectList {
        return AddressBookImpl().contacts
    }

    /**
     * A hidden contact gets no menu. It is posted to the client's addContacts, its state is
     * cleared, and the method returns.
     */
    override fun startAction(context: Activity, contact: AddressBookContact, updateListener: UserListListener) {
        if (contact.isHidden()) {
            // If the contact is already invited,
            // hand it over to the client
            // and mark it invited.
            AppServices.getClient()?.let {
                it.post { it.addContacts(ObjectList(contact)) }
            }
            contact.setHidden(true)
            clearContactState(contact, updateListener)
            return
        }
        // Get all known contacts addresses.
        emails.clear()
        phones.clear()
        // Sorts this one contact's addresses into phones and emails; the two null arguments are
        // not filled.
        AddressBookContact.partitionContacts(ObjectList(contact), null, null, phones, emails)
        // Construct menu.
        val items = ArrayList<InviteMenuItem>()
        for (phone in phones) {
            // Entries that are not strings are skipped, so a contact with no usable address gives
            // an empty menu.
            val phoneString = phone as? String ?: continue
            // Phones come first and are flagged true. One phone and two emails give three items:
            // the phone, then the two emails.
            items.add(InviteMenuItem(phoneString, true))
        }
        for (email in emails) {
            val emailString = email as? String ?: continue
            items.add(InviteMenuItem(emailString, false))
        }
        // Show menu
        val menu = InviteMenu(items, context, contact, updateListener)
        // The contact's display name replaces every %name% token, so "Invite %name%" becomes
        // "Invite Ann".
        val title: String = AppServices.getLocalizer().getString("invite_popup_title")
            .replace("%name%", contact.displayName)
        menu.show(context, title, R.layout.menu_check)
    }

    //#region CLASSES

    /**
     * Popup menu item representing a possible contact method (phone or email)
     * */
    data class InviteMenuItem constructor(
        val label: String,
        val phone: Boolean
    )

    /**
     * Dialog that shows all possible choices of invitation addresses for a person.
     *
     * @property [activity] main parent activity.
     * @property [contact] target contact.
     * @property [updateListener] listener to track updates.
     * @property [items] available contact entries.
     * */
    inner class InviteMenu(
        val items: List<InviteMenuItem>,
        val activity: Activity,
        val contact: AddressBookContact,
        val updateListener: UserListListener
    ) : DialogHolder(true, true) {

        /**
         * A click on any item starts invite for this menu's contact, using the outer picker.
         */
        override fun onItemClick(view: View?, index: Int) {
            AppServices.getLogger().log("item")
            invite(activity, contact, updateListener)
        }

        override fun getItemCount(): Int {
            return items.size
        }

        /**
         * Nothing is bound if the row has no name text view. The icon view may be null, and it is
         * passed to setIcon as it is.
         */
        override fun bindItemView(view: View?, index: Int) {
            val image: ImageView? = view?.findViewById(R.id.info_icon)
            val name: TextView = view?.findViewById(R.id.name_text) ?: return
            name.setText(items[index].label)
            if (items[index].phone) {
                IconFactory.setIcon(image, "ic_phone")
            } else {
                IconFactory.setIcon(image, "ic_email")
            }
        }

        /**
         * Closing the menu without a choice unpins the contact and clears its state through the
         * picker.
         */
        override fun onCancel() {
            super.onCancel()
            contact.setPinned(false)
            clearContactState(contact, updateListener)
        }
    }
    //#endregion
}
