/*
 * Declares what a contact list entry exposes: its name, index, status, flags and contact, plus
 * open, close, refresh and showing or dismissing dialogs.
 */
package com.seldezo.ui

import android.app.Dialog
import app.contacts.ChannelUser
import app.contacts.Contact

interface ContactMenuHost {
    fun getName(): String
    fun getIndex(): Int
    fun getStatus(): ChannelUser?
    fun isChecked(): Boolean
    fun isBlocked(): Boolean
    fun isAvailable(): Boolean
    fun setVisible(visible: Boolean)
    fun getContact(): Contact
    fun open()
    fun close()
    fun refresh()
    fun showDialog(dialog: Dialog): Unit
    fun dismissDialog(dialog: Dialog): Unit
}
