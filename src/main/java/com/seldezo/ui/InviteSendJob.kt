package com.seldezo.ui

import com.seldezo.core.icons.IconFactory
import kotlinx.coroutines.delay
import app.roster.sort.ContactGroup as AddressBookContact
import lib.shared.invites.InviteResult

/**
 * Shows the invitation [result] in [dialog], then updates the [contact] and reports it to [picker] with [listener].
 * */
internal suspend fun inviteSend(result: InviteResult, dialog: ProgressDialogController, contact: AddressBookContact, picker: ContactInvitePicker, listener: UserListListener) {
    dialog.setMessage(result.message)
    val icon = if (result.isSuccess) "success" else "ic_error"
    val d = IconFactory.getIcon(icon)
    dialog.setIcon(d)
    // Failures stay on screen longer
    val duration = if (result.isSuccess) 1000L else 5000L
    // The result stays visible for 1 s on success or 5 s on failure before the dialog closes.
    delay(duration)
    dialog.dismiss()
    // A failed send clears the invited flag.
    contact.setHidden(result.isSuccess)
    picker.clearContactState(contact, listener)
}
