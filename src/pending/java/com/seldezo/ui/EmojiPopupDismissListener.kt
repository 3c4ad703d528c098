package com.seldezo.ui

import com.vanniktech.emoji.g0.d

class EmojiPopupDismissListener(contactListFragment: ContactListFragment) : d {

    private val owner = contactListFragment

    override fun a() {
        // Only forwards to the fragment's static handler for its owner.
        ContactListFragment.onPopupDismiss(owner)
    }
}
