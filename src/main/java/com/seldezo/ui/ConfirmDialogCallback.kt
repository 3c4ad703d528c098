/*
 * On confirm, casts the owner to ChatFragment.Host and shows this builder's dialog through its
 * outer.
 */
package com.seldezo.ui

class ConfirmDialogCallback(owner: DialogOwner) : DialogBuilder(true, true, true) {

    private val owner: DialogOwner = owner

    override fun onConfirm() {
        (owner as ChatFragment.Host).outer.showDialog(dialog)
    }
}
