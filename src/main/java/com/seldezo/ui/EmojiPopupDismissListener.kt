/*
 * Passes the emoji popup's dismissal on to its fragment through
 * ContactListFragment.onPopupDismiss.
 */
package com.seldezo.ui

import com.vanniktech.emoji.listeners.OnEmojiPopupDismissListener

class EmojiPopupDismissListener(contactListFragment: ContactListFragment) : OnEmojiPopupDismissListener {

    private val owner = contactListFragment

    override fun onEmojiPopupDismiss() {
        ContactListFragment.onPopupDismiss(owner)
    }
}
