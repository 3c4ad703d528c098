/*
 * Declares what a dialog-hosting screen exposes: visibility, count, enablement and refresh, title,
 * session and display item, and showing or hiding a dialog.
 */
package com.seldezo.ui

import android.app.Dialog
import app.contacts.ChannelUser
import app.contacts.ContactItem

interface DialogHost {
    fun isVisible(): Boolean
    fun getCount(): Int
    fun refresh2()
    fun isActive(): Boolean
    fun isSelected(): Boolean
    fun clear()
    fun setEnabled(value: Boolean)
    fun update()
    fun getTitle(): String?
    fun getSession(): ContactItem?
    fun getDisplayItem(): ChannelUser?
    fun showDialog(dialog: Dialog?)
    fun hideDialog(dialog: Dialog?)
}
